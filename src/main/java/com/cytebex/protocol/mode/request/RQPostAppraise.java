/*
 * Request body for posting a course appraisal, made of a detail list, content, tClz and an
 * appraiser. It has no factory, so callers fill it through setters.
 */
package com.cytebex.protocol.mode.request;

import com.fenrevel.data.UserInfoData;
import com.cytebex.protocol.mode.common.AppraiseDetail;
import com.cytebex.protocol.mode.common.TClz;

import java.util.ArrayList;

/**
 * 课程评论
 *
 */
public class RQPostAppraise {

	private ArrayList<AppraiseDetail> appraiseDtlList;
	private Appraiser appraiser;
	private String content;
	private TClz tClz;

	public ArrayList<AppraiseDetail> getAppraiseDtlList() {
		return appraiseDtlList;
	}

	public void setAppraiseDtlList(ArrayList<AppraiseDetail> appraiseDtlList) {
		this.appraiseDtlList = appraiseDtlList;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The first call also creates the appraiser with the user name from UserInfoData; later calls
	 * keep that appraiser, so a user change made afterwards is not picked up.
	 */
	public void setContent(String content) {
		this.content = content;
		if (appraiser == null){
			appraiser = new Appraiser();
			appraiser.setUserId(UserInfoData.getInstance().getUserName());
		}
	}

	public TClz gettClz() {
		return tClz;
	}

	public void settClz(TClz tClz) {
		this.tClz = tClz;
	}

	class Appraiser {
		private String userId;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}

}
