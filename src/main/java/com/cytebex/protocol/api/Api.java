package com.cytebex.protocol.api;

import com.cytebex.protocol.mode.request.RQPostAppraise;
import com.cytebex.protocol.mode.request.RQSubmitExam;
import com.cytebex.protocol.mode.request.RQSubmitPractice;
import com.cytebex.protocol.mode.response.RPAckNotice;
import com.cytebex.protocol.mode.response.RPAddBookMark;
import com.cytebex.protocol.mode.response.RPAddNote;
import com.cytebex.protocol.mode.response.RPAddQuestion;
import com.cytebex.protocol.mode.response.RPAnswerList;
import com.cytebex.protocol.mode.response.RPAnswerQuestion;
import com.cytebex.protocol.mode.response.RPAppAuth;
import com.cytebex.protocol.mode.response.RPAppraiseItem;
import com.cytebex.protocol.mode.response.RPAppraiseList;
import com.cytebex.protocol.mode.response.RPBookMarkList;
import com.cytebex.protocol.mode.response.RPChapterTree;
import com.cytebex.protocol.mode.response.RPCourseDetail;
import com.cytebex.protocol.mode.response.RPCourseList;
import com.cytebex.protocol.mode.response.RPDeleteNote;
import com.cytebex.protocol.mode.response.RPDeleteNotice;
import com.cytebex.protocol.mode.response.RPExamDetail;
import com.cytebex.protocol.mode.response.RPExamList;
import com.cytebex.protocol.mode.response.RPFollow;
import com.cytebex.protocol.mode.response.RPHeartService;
import com.cytebex.protocol.mode.response.RPLatestVer;
import com.cytebex.protocol.mode.response.RPLearnDetail;
import com.cytebex.protocol.mode.response.RPLearnProgress;
import com.cytebex.protocol.mode.response.RPLearnRecord;
import com.cytebex.protocol.mode.response.RPLogin;
import com.cytebex.protocol.mode.response.RPMobileProperty;
import com.cytebex.protocol.mode.response.RPModifyNote;
import com.cytebex.protocol.mode.response.RPModifyPassword;
import com.cytebex.protocol.mode.response.RPNoteList;
import com.cytebex.protocol.mode.response.RPNotice;
import com.cytebex.protocol.mode.response.RPNoticeList;
import com.cytebex.protocol.mode.response.RPNoticeType;
import com.cytebex.protocol.mode.response.RPPersonInfo;
import com.cytebex.protocol.mode.response.RPPostAppraise;
import com.cytebex.protocol.mode.response.RPPostProject;
import com.cytebex.protocol.mode.response.RPPractice;
import com.cytebex.protocol.mode.response.RPProblemList;
import com.cytebex.protocol.mode.response.RPProjectList;
import com.cytebex.protocol.mode.response.RPQuestionDetail;
import com.cytebex.protocol.mode.response.RPSign;
import com.cytebex.protocol.mode.response.RPSoldierRegister;
import com.cytebex.protocol.mode.response.RPSubmitExam;
import com.cytebex.protocol.mode.response.RPSubmitPractice;
import com.cytebex.protocol.mode.response.RPTaskDetail;
import com.cytebex.protocol.mode.response.RPTaskList;
import com.cytebex.protocol.mode.response.RPTeachingClassList;
import com.cytebex.protocol.mode.response.RPUnFollow;
import com.cytebex.protocol.mode.response.RPUploadImage;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface Api {
    /**
     * 校验APP接口权限
     *
     * @param appId    应用id
     * @param appKey   应用key
     * @param userName 用户名
     * @param response 校验结果
     */
    @GET("/md/token/refresh.json")
    @Headers("Content-Type: application/json")
    void auth(@Query("appId") String appId, @Query("appKey") String appKey,
              @Query("userName") String userName, Callback<RPAppAuth> response);

    /**
     * 获取用户完成的课程
     */
    @GET("/md/report/getLearnProcess.json")
    void learnProgress(@Query("userName") String userName, Callback<RPLearnProgress> response);

    /**
     * 根据用户id获取用户所有课程列表
     */
    @GET("/md/course/list.json")
    void getCourseList(@Query("userName") String userName, Callback<RPCourseList> response);

    /**
     * @param courseId 课程id
     * @param userName 用户id
     * @param response 课程内容
     * @deprecated use {@link #getCourseTree(String, String, String, String, String, String, retrofit.Callback)} instead
     */
    @Deprecated
    @GET("/md/course/detail.json")
    void getCourseDetail(@Query("courseId") String courseId, @Query("userName") String userName,
                         Callback<RPCourseDetail> response);

    /**
     * @param courseId 课程id
     * @param response 课程内容
     */
    @GET("/md/course/detail.json")
    void getCourseTree(@Query("courseId") String courseId, @Query("userName") String userName, @Query("tagId") String tagId,
                       @Query("isAll") String isAll, @Query("isMarked") String isMarked, @Query("hasNote") String hasNote,
                       Callback<RPChapterTree> response);

    /**
     * 记录一次学习过程信息
     *
     * @param userName   用户名
     * @param actionType 动作类型
     * @param courseId   课程Id
     * @param resId      资源id
     * @param timeSpent  时间
     * @param response   响应
     */
    @GET("/md/learnHis/timeRecord.json")
    void postLearnRecord(@Query("userName") String userName, @Query("actionType") String actionType,
                         @Query("courseId") String courseId, @Query("resId") String resId,
                         @Query("timeSpent") int timeSpent, Callback<RPLearnRecord> response);


    /**
     * 获取课程提问列表
     *
     * @param courseId 课程id
     * @param pageNo   页码
     * @param pageSize 页面显示数量
     * @param response 响应结果
     */
    @GET("/md/inquery/list.json")
    void getProblemList(@Query("courseId") String courseId, @Query("keyPointId") String keyPointId,
                        @Query("pageNo") String pageNo, @Query("pageSize") String pageSize,
                        Callback<RPProblemList> response);


    /**
     * 用户签到
     *
     * @param userName 用户名
     * @param response 用户是否签到成功
     */
    @GET("/md/attendence/checkIn.json")
    void sign(@Query("userName") String userName, Callback<RPSign> response);

    /**
     * 获取账户信息
     *
     * @param userName 用户名
     * @param response 成功
     */
    @FormUrlEncoded
    @POST("/md/user/getDetail.json")
    void getPersonInfo(@Field("userName") String userName, Callback<RPPersonInfo> response);

    /**
     * 上传图片
     *
     * @param file     图片
     * @param userName 用户名
     * @param dirName  文件夹目录
     * @return 上传结果
     */
    @POST("/md/file")
    @Multipart
    RPUploadImage uploadImage(@Part("file") TypedFile file,
                              @Part("userName") String userName,
                              @Part("dirName") String dirName);

    /**
     * 更新个人资料
     *
     * @param userName     用户名
     * @param realName     用户昵称
     * @param birthday     生日
     * @param sex          性别
     * @param email        邮箱
     * @param moveTel      电话
     * @param imgUrl       头像
     * @param empStatus    用户状态
     * @param response     响应返回值
     */
    @FormUrlEncoded
    @POST("/md/user/update.json")
    void updateUserInfo(@Field("userName") String userName, @Field("realName") String realName,
                        @Field("birthday") String birthday, @Field("gender") String sex,
                        @Field("email") String email, @Field("mobilePhone") String moveTel,
                        @Field("avatarImgUrl") String imgUrl, @Field("empStatus") String empStatus,
                        Callback<RPPersonInfo> response);

    /**
     * 修改密码
     *
     * @param userName        用户名
     * @param oldPwd          原始密码
     * @param newPwd          新密码
     * @param response        成功
     */
    @FormUrlEncoded
    @POST("/md/credential/update.json")
    void modifyPassword(@Field("userName") String userName, @Field("oldPwd") String oldPwd,
                        @Field("newPwd") String newPwd, Callback<RPModifyPassword> response);

    /**
     * 获取系统公告类型
     *
     * @param response 回调
     */
    @GET("/md/notice/fetchTypeItems")
    void getNoticeType(Callback<RPNoticeType> response);


    /**
     * 获取系统公告列表
     *
     * @param userName   用户名
     * @param page       页数
     * @param rows       显示行数
     * @param noticeType 类型
     * @param response   响应
     */
    @GET("/md/notice/pagelist")
    void getNoticeList(@Query("userName") String userName, @Query("page") String page,
                       @Query("rows") String rows, @Query("noticeType") String noticeType,
                       Callback<RPNoticeList> response);

    /**
     * @param userName 用户名
     * @param response 响应
     * @deprecated use {@link #getNoticeList(String, String, String, String, retrofit.Callback)} instead
     */
    @Deprecated
    @GET("/md/notice/list.json")
    void getNoticeList(@Query("userName") String userName, Callback<RPNoticeList> response);

    /**
     * 查看通知详情
     *
     * @param noticeId 通知id
     * @param response 响应
     */
    @GET("/md/notice/detail.json")
    void noticeDetail(@Query("noticeId") String noticeId, Callback<RPNotice> response);

    /**
     * 确认已读
     *
     * @param noticeId 通知id
     * @param userName 用户名
     * @param response 响应
     */
    @GET("/md/notice/ackNotice")
    void ackNotice(@Query("noticeId") String noticeId, @Query("userName") String userName,
                   Callback<RPAckNotice> response);

    /**
     * 删除通知
     */
    @GET("/md/notice/removeNotice")
    void deleteNotice(@Query("noticeId") String noticeId, @Query("userName") String userName,
                      Callback<RPDeleteNotice> response);

    /**
     * 收藏资源
     *
     * @param resourceId 资源id
     * @param userName   用户名
     * @param response   回调
     */
    @GET("/md/bookmark/addResMarkBook")
    void addResBookMark(@Query("resId") String resourceId, @Query("userName") String userName,
                        Callback<RPFollow> response);

    /**
     * 取消收藏资源
     *
     * @param resourceId 资源id
     * @param userName   用户名
     * @param response   回调
     */
    @GET("/md/bookmark/removeResMarkBook")
    void removeResBookMark(@Query("resId") String resourceId, @Query("userName") String userName,
                           Callback<RPUnFollow> response);

    /**
     * 收藏列表
     *
     * @param userName 用户名
     * @param courseId 课程id
     * @param response 回调
     */
    @GET("/md/bookmark/list.json")
    void markList(@Query("userName") String userName, @Query("courseId") String courseId,
                  Callback<RPBookMarkList> response);

    /**
     * 添加收藏
     *
     * @param keyPointId 知识点id
     * @param userName   用户名
     * @param response   回调
     */
    @GET("/md/bookmark/add.json")
    void addBookMark(@Query("keyPointId") String keyPointId, @Query("userName") String userName,
                     Callback<RPAddBookMark> response);

    /**
     * 添加笔记
     *
     * @param keyPointId 知识点id
     * @param userName   用户名
     * @param content    笔记内容
     * @param response   回调
     */
    @GET("/md/note/add.json")
    void addNote(@Query("keyPointId") String keyPointId, @Query("userName") String userName,
                 @Query("content") String content, Callback<RPAddNote> response);

    /**
     * 添加疑问
     *
     * @param keyPointId 知识点id
     * @param userName   用户名
     * @param content    疑问内容
     * @param response   回调
     */
    @GET("/md/inquery/add.json")
    void AddQuestion(@Query("keyPointId") String keyPointId, @Query("userName") String userName,
                     @Query("content") String content, Callback<RPAddQuestion> response);

    /**
     * 回答问题
     *
     * @param inqueryId 问题id
     * @param userName  用户名
     * @param content   回答内容
     * @param response  回调
     */
    @GET("/md/reply/add.json")
    void answerAnswer(@Query("inqueryId") String inqueryId, @Query("userName") String userName,
                      @Query("content") String content, Callback<RPAnswerQuestion> response);

    /**
     * 互动问题详情（问题+回答列表）
     *
     * @param inqueryId 问题id
     * @param response  回调
     */
    @GET("/md/inquery/details.json")
    void questionDetail(@Query("inqueryId") String inqueryId,
                        Callback<RPQuestionDetail> response);


    /**
     * 答案列表
     *
     * @param inqueryId 问题id
     * @param pageNo    页码
     * @param pageSize  一页多少条数据
     * @param response  回调
     */
    @GET("/md/reply/list.json")
    void answerList(@Query("inqueryId") String inqueryId, @Query("pageNo") String pageNo,
                    @Query("pageSize") String pageSize, Callback<RPAnswerList> response);

    /**
     * 笔记列表
     *
     * @param pageSize   一页多少数据
     * @param pageNo     页码
     * @param userName   用户名
     * @param keyPointId 知识点id
     * @param courseId   课程Id
     * @param response   回调
     */
    @GET("/md/note/queryListByCourseId.json")
    void noteList(@Query("pageSize") String pageSize, @Query("pageNo") String pageNo,
                  @Query("userName") String userName, @Query("courseId") String courseId,
                  @Query("keyPointId") String keyPointId, Callback<RPNoteList> response);

    /**
     * 删除笔记
     *
     * @param noteId   笔记id
     * @param userName 用户名
     * @param response 回调
     */
    @GET("/md/note/delete")
    void deleteNote(@Query("noteId") String noteId, @Query("userName") String userName,
                    Callback<RPDeleteNote> response);

    /**
     * 修改笔记
     *
     * @param noteId    笔记id
     * @param userName  用户名
     * @param content   修改的笔记内容
     * @param callback, 回调
     */
    @GET("/md/note/modify.json")
    void modifyNote(@Query("userName") String userName, @Query("noteId") String noteId,
                    @Query("content") String content, Callback<RPModifyNote> callback);

    /**
     * 考试列表
     *
     * @param userName 用户名
     * @param response 考试列表
     */
    @GET("/md/test/listExam.json")
    void examList(@Query("userName") String userName, Callback<RPExamList> response);

    /**
     * 获取考试详情
     *
     * @param examId   examId
     * @param userName 用户名
     * @param response 考试详情
     */
    @GET("/md/test/getExamPaper.json")
    void examDetail(@Query("examId") String examId, @Query("userName") String userName,
                    Callback<RPExamDetail> response);

    /**
     * 提交考试
     *
     * @param submitExam 考试列表
     * @param response   正误判断
     */
    @Headers("Content-Type: application/json")
    @POST("/md/test/submitExam.json")
    void submitExam(@Body RQSubmitExam submitExam, Callback<RPSubmitExam> response);

    /**
     * 心跳服务
     *
     * @param examId   examId
     * @param userName 用户名
     * @param response 响应
     */
    @GET("/md/test/getHeartBeat.json")
    void heartService(@Query("examId") String examId, @Query("userName") String userName,
                      Callback<RPHeartService> response);

    @GET("/md/test/kpPractice.json")
    void getPractice(@Query("keyPointId") String kpId, @Query("userName") String userName, Callback<RPPractice> response);

    @Headers("Content-Type: application/json")
    @POST("/md/test/submitKpPractice.json")
    void submitPractice(@Body RQSubmitPractice submitPractice, Callback<RPSubmitPractice> response);

    @GET("/v1/web/converter")
    void converter(@Query("path") String path, Callback<Response> response);

    /**
     * 获取APP最新的版本
     */
    @GET("/md/app/getLatestVer.json")
    void checkVersion(Callback<RPLatestVer> response);

    /**
     * 加入项目
     */
    @FormUrlEncoded
    @POST("/v1/curriculums/{id}/apply")
    void postProject(@Field("userName") String userName, @Path("id") String id,
                     Callback<RPPostProject> response);

    /**
     * 查看项目列表
     */
    @GET("/v1/curriculums.json")
    void projectList(@Query("userName") String userName,
                     @Query("pageNo") int pageNo,
                     @Query("pageSize") int pageSize,
                     Callback<RPProjectList> response);

    /**
     * 查看项目的任务列表
     *
     * @param userName 用户id
     * @param courseId 课程id
     */
    @GET("/md/tasks.json")
    void getOldTaskList(@Query("userName") String userName,
                        @Query("courseId") String courseId,
                        @Query("pageNo") int pageNo,
                        @Query("pageSize") int pageSize,
                        Callback<RPTaskList> response);

    /**
     * 查看项目的任务列表
     *
     * @param tClzName 教学班名称
     * @param courseId 课程id
     */
    @GET("/v1/tasks.json")
    void getTaskList(@Query("tClzName") String tClzName, @Query("courseId") String courseId,
                     @Query("pageNo") int pageNo,
                     @Query("pageSize") int pageSize,
                     Callback<RPTaskList> response);

    /**
     * 根据课程ID，学生ID，教学班名称获取学习历史记录
     *
     * @param userName  用户id
     * @param courseId  课程id
     * @param tClzName  教学班名称
     * @param response  响应
     */
    @GET("/md/report/getLearnProcessByTclz.json")
    void learnDetail(@Query("userName") String userName, @Query("courseId") String courseId,
                     @Query("tClzName") String tClzName, Callback<RPLearnDetail> response);

    /**
     * 根据课程ID，学生ID获取学习历史记录
     *
     * @param userName  用户id
     * @param courseId  课程id
     * @param response  响应
     *
     * @deprecated use {@link #learnDetail(String, String, String, retrofit.Callback)} instead
     */
    @Deprecated
    @GET("/md/report/getLearnProcessDetail")
    void learnDetail(@Query("userName") String userName, @Query("courseId") String courseId,
                     Callback<RPLearnDetail> response);


    /**
     * 获取教学班课程列表
     *
     * @param userName 用户名
     */
    @GET("/v1/teaching_classes.json")
    void teachingClassList(@Query("userName") String userName,
                     Callback<RPTeachingClassList> response);

    /**
     * 任务详情
     *
     * @param taskId   任务id
     * @param userName 用户id
     */
    @GET("/md/tasks/{taskId}")
    void taskDetail(@Path("taskId") String taskId, @Query("userName") String userName,
                          Callback<RPTaskDetail> response);

    /**
     * 根据id获取相关课程的评测类别
     *
     * @param userName 用户id
     * @param courseId 课程id
     */
    @GET("/v1/teaching_classes/appraises/appraise_item.json")
    void getAppraiseItem(@Query("userName") String userName, @Query("courseId") String courseId,
                         @Query("tClzName") String tClzName,
                         Callback<RPAppraiseItem> response);

    /**
     * 获取个人评测列表
     *
     * @param userName 用户id
     * @param courseId 课程id
     * @param pageNo 页码
     * @param pageSize 分页显示的条数
     */
    @GET("/v1/teaching_classes/appraises.json")
    void getClassAppraises(@Query("userName") String userName,
                           @Query("courseId") String courseId,
                           @Query("tClzName") String tClzName,
                           @Query("pageNo") String pageNo,
                           @Query("pageSize") String pageSize,
                           Callback<RPAppraiseList> response);

    /**
     * 提交评测
     *
     * @param request 提交评测实体
     */
    @Headers("Content-Type: application/json")
    @POST("/v1/teaching_classes/appraises.json")
    void postAppraises(@Body RQPostAppraise request,
                       Callback<RPPostAppraise> response);

    /**
     * 注册
     *
     * @param imei           标识
     * @param mobileDiveType 设备类型
     * @param identityCardNo 身份证更或者军人证号码
     * @param mobileDeviceName 设备的名字
     * @param phoneNumber    手机号
     * @param userName       用户名
     * @param appId          APPid
     * @param appKey         APPkey
     * @param response       响应
     */
    @FormUrlEncoded
    @POST("/v1/mobile/signup/id_no.json")
    void soldierRegister(@Field("imei") String imei, @Field("mobileDeviceType") String mobileDiveType,
                  @Field("identityCardNo") String identityCardNo, @Field("mobileDeviceName") String mobileDeviceName,
                  @Field("phoneNo") String phoneNumber, @Field("userName") String userName, @Field("appId") String appId,
                  @Field("appKey") String appKey, Callback<RPSoldierRegister> response);

    /**
     * 用户登录
     *
     * @param userName  userId
     * @param pwd       用户密码
     * @param deviceId  当前设备唯一码
     * @param appId     应用id
     * @param appKey    应用key
     * @param response  响应
     */
    @FormUrlEncoded
    @POST("/md/user/login.json")
    void login(@Field("userName") String userName, @Field("pwd") String pwd,
               @Field("deviceId") String deviceId,
               @Field("appId") String appId, @Field("appKey") String appKey,
               Callback<RPLogin> response);

    /**
     * 根据上传的手机状态信息，获取然后是否owner权限
     *
     * @param imei       imei
     * @param response   response
     */
    @GET("/v1/mobile/property.json")
    void getMobileProperty(@Query("imei") String imei,
                           Callback<RPMobileProperty> response);


    /**
     * 获取APP最新的版本
     *
     * @param plateForm 平台
     * @param curVer    当前版本
     * @param response  最新的版本
     */
    @GET("/md/app/getLatestVer.json")
    void getLatestVer(@Query("plateForm") String plateForm,
                      @Query("curVer") String curVer,
                      Callback<RPLatestVer> response);
}
