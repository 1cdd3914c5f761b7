/*
 * Wraps one Retrofit RestAdapter over an OkHttp client and turns each call on the Api service
 * interface into a request whose outcome is delivered in one of two ways. Most methods post the
 * parsed reply, or an Error built by handleError, to the BusProvider event bus. The methods that
 * take an int id instead hand the reply, or an Error built by error(), to the single
 * RequestCallBack stored on the instance, echoing that id. Every request passes through
 * requestInterceptor, which adds the access token that auth stores, and through a client that
 * buffers each reply body so some callbacks can also save the raw JSON to storage. uploadImage
 * alone runs synchronously and returns its result.
 */
package com.cytebex.protocol.api;

import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.fenrevel.app.SDCardConstant;
import com.fenrevel.core.event.BusProvider;
import com.fenrevel.core.util.XBStringUtil;
import com.fenrevel.data.Constant;
import com.fenrevel.data.UserInfoData;
import com.cytebex.protocol.mode.common.Error;
import com.cytebex.protocol.mode.request.RQAckNotice;
import com.cytebex.protocol.mode.request.RQAddBookMark;
import com.cytebex.protocol.mode.request.RQAddNote;
import com.cytebex.protocol.mode.request.RQAddQuestion;
import com.cytebex.protocol.mode.request.RQAnswerList;
import com.cytebex.protocol.mode.request.RQAnswerQuestion;
import com.cytebex.protocol.mode.request.RQAppAuth;
import com.cytebex.protocol.mode.request.RQAppraiseItem;
import com.cytebex.protocol.mode.request.RQAppraiseList;
import com.cytebex.protocol.mode.request.RQBookMark;
import com.cytebex.protocol.mode.request.RQConverter;
import com.cytebex.protocol.mode.request.RQCourseDetail;
import com.cytebex.protocol.mode.request.RQCourseList;
import com.cytebex.protocol.mode.request.RQDeleteNote;
import com.cytebex.protocol.mode.request.RQDeleteNotice;
import com.cytebex.protocol.mode.request.RQExamDetail;
import com.cytebex.protocol.mode.request.RQExamList;
import com.cytebex.protocol.mode.request.RQFollow;
import com.cytebex.protocol.mode.request.RQHeartService;
import com.cytebex.protocol.mode.request.RQLatestVer;
import com.cytebex.protocol.mode.request.RQLearnDetail;
import com.cytebex.protocol.mode.request.RQLearnProgress;
import com.cytebex.protocol.mode.request.RQLearnRecord;
import com.cytebex.protocol.mode.request.RQLogin;
import com.cytebex.protocol.mode.request.RQMobileProperty;
import com.cytebex.protocol.mode.request.RQModifyNote;
import com.cytebex.protocol.mode.request.RQModifyPassword;
import com.cytebex.protocol.mode.request.RQNoteList;
import com.cytebex.protocol.mode.request.RQNotice;
import com.cytebex.protocol.mode.request.RQNoticeList;
import com.cytebex.protocol.mode.request.RQNoticeType;
import com.cytebex.protocol.mode.request.RQPersonInfo;
import com.cytebex.protocol.mode.request.RQPostAppraise;
import com.cytebex.protocol.mode.request.RQPostProject;
import com.cytebex.protocol.mode.request.RQPractice;
import com.cytebex.protocol.mode.request.RQProblemList;
import com.cytebex.protocol.mode.request.RQProjectList;
import com.cytebex.protocol.mode.request.RQQuestionDetail;
import com.cytebex.protocol.mode.request.RQSign;
import com.cytebex.protocol.mode.request.RQSoldierRegister;
import com.cytebex.protocol.mode.request.RQSubmitExam;
import com.cytebex.protocol.mode.request.RQSubmitPractice;
import com.cytebex.protocol.mode.request.RQTaskDetail;
import com.cytebex.protocol.mode.request.RQTaskList;
import com.cytebex.protocol.mode.request.RQTeachingClassList;
import com.cytebex.protocol.mode.request.RQUnFollow;
import com.cytebex.protocol.mode.request.RQUpdateUserInfo;
import com.cytebex.protocol.mode.request.RQUploadImage;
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
import com.cytebex.protocol.mode.response.RPConverter;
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

import java.io.File;
import java.io.IOException;

import okio.Okio;
import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;

/**
 * Callers that go through getInstance share one object. So the RequestCallBack set by one screen
 * is the one every id-based request reports to until someone replaces it.
 */
public class ApiClient {

    /**
     * Listener for the id-based methods. uiRequestCode is the int id given when the request was
     * sent, which lets one listener tell several outstanding requests apart. protocol is the
     * parsed reply object, for example RPNoteList or RPSign, and the receiver must cast it. faile
     * gets an Error from error(), which carries a status code when there was a response but never
     * a class name.
     */
    public interface RequestCallBack {
        void success(Object protocol, int uiRequestCode);

        void faile(Error error, int uiRequestCode);
    }

    /**
     * Single listener slot used by all id-based methods. Each callback reads the field when the
     * reply arrives, not when the request is sent. Setting a new listener in between therefore
     * routes an older reply to the new listener, and a null field makes the reply disappear
     * without any event.
     */
    private RequestCallBack requestCallBack;

    public RequestCallBack getRequestCallBack() {
        return requestCallBack;
    }

    public void setRequestCallBack(RequestCallBack requestCallBack) {
        this.requestCallBack = requestCallBack;
    }

    /**
     * Called while the host field is being initialised, before any constructor body runs. It reads
     * no instance state, so calling it that early works, and each call returns a new client.
     */
    public OkHttpClient getOkHttpClient() {
        // Default client: certificate chains and host names are verified by the platform
        return new OkHttpClient();
    }


    /**
     * Builds the instance on the first call and returns that same object on later calls. The
     * listener slot therefore starts out null and stays shared until it is set.
     */
    public static ApiClient getInstance() {
        if (mApiClient == null) {
            mApiClient = new ApiClient();
        }
        return mApiClient;
    }

    private static ApiClient mApiClient;

    /**
     * Must stay declared above host. Instance field initialisers run in source order, so moving
     * this below host would pass a null interceptor to setRequestInterceptor when the adapter is
     * built.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // The token is read from UserInfoData each time a request is built. A token stored by
            // auth therefore reaches every later request without rebuilding the adapter. While no
            // token is stored, or the stored one is empty, the header is simply left out.
            if (!TextUtils.isEmpty(UserInfoData.getInstance().getAccessToken()))
                request.addHeader("accessToken", UserInfoData.getInstance().getAccessToken());
        }
    };

    /**
     * Built once per ApiClient from Constant.HOST and Constant.LOG. Each method calls
     * host.create(Api.class) to get a fresh proxy, but all proxies share this adapter, its client
     * and the interceptor.
     */
    private RestAdapter host = new RestAdapter.Builder()
            .setLogLevel(Constant.LOG)
            .setEndpoint(Constant.HOST)
            .setClient(new OkClient(getOkHttpClient()) {
                // Each reply body is read into memory, so a callback can still save the raw body
                // (getCourseList, getCourseTree) after it has been parsed.
                @Override
                public Response execute(Request request) throws IOException {
                    // super.execute performs the actual HTTP exchange. The result is wrapped below
                    // only when it has a body.
                    Response r = super.execute(request);
                    // Rebuilds the response with the same URL, status, reason and headers. The
                    // whole body is copied into a TypedByteArray of the same mime type, and a null
                    // body is passed through unchanged. Every reply is thus held entirely in
                    // memory before parsing, however large it is.
                    return r.getBody() == null ? r : new Response(r.getUrl(), r.getStatus(), r.getReason(), r.getHeaders(),
                            new TypedByteArray(r.getBody().mimeType(), Okio.buffer(Okio.source(r.getBody().in())).readByteArray()));
                }
            })
            .setRequestInterceptor(requestInterceptor)
            .build();

    /**
     * Short form, used only by login, getBookMarkList, getNoteList, addNote and questionDetail.
     * The posted Error carries the failure flag and the RetrofitError message, but no class name
     * and no HTTP status. A subscriber cannot tell which of those requests failed from the event
     * alone.
     */
    private void handleError(RetrofitError error) {
        Error data = new Error();
        data.setSuccessFlg(false);
        data.setErrorMsg(error.getMessage());
        BusProvider.getInstance().post(data);
    }

    /**
     * Posts an Error tagged with className so that bus subscribers can pick out failures of their
     * own call. Most callers pass the request class's simple name, a few pass the response
     * class's. The HTTP status is copied into code only when a response exists; a network failure
     * leaves it unset.
     */
    private void handleError(RetrofitError error, String className) {

        Error data = new Error();
        data.setClassName(className);
        data.setSuccessFlg(false);
        if (error.getResponse() != null)
            data.setCode(error.getResponse().getStatus());

        // A NETWORK kind (an IOException while talking to the server) and a 401 or 404 reply all
        // get the same fixed network message. Any other failure keeps the RetrofitError message.
        // For example, a 500 reply gives code 500 with the library's message, while a 404 gives
        // code 404 with the fixed text.
        if ("NETWORK".equals(error.getKind().name())) {
            data.setErrorMsg("网络不给力");
        } else if (error.getResponse() != null && (error.getResponse().getStatus() == 401 || error.getResponse().getStatus() == 404))
            data.setErrorMsg("网络不给力");
        else
            data.setErrorMsg(error.getMessage());

        BusProvider.getInstance().post(data);
    }

    /**
     * Builds the Error handed to RequestCallBack.faile by the id-based methods, and returns it
     * without posting to the bus. No class name is set, since the listener tells requests apart by
     * the id instead.
     */
    private Error error(RetrofitError error) {
        Error data = new Error();
        data.setSuccessFlg(false);
        if (error.getResponse() != null)
            data.setCode(error.getResponse().getStatus());
        // Only the NETWORK kind is matched by name here. CONVERSION, HTTP and UNEXPECTED failures
        // all start with the library message.
        if ("NETWORK".equals(error.getKind().name())) {
            data.setErrorMsg("网络不给力");
        } else
            data.setErrorMsg(error.getMessage());
        // Checked after the kind test, so a 404 always ends with the fixed message. A 401 keeps
        // the library message here, which differs from handleError(error, className), where 401 is
        // mapped too.
        if (error.getResponse() != null && error.getResponse().getStatus() == 404)
            data.setErrorMsg("网络不给力");
        return data;
    }

    /**
     * app auth, stores the returned access token
     */
    public void auth(RQAppAuth appAuth) {
        // A fresh Api proxy is made for every call, as in every method below; nothing is cached
        // between requests.
        Api api = host.create(Api.class);
        // App id, app key and user name are sent as given; nothing here checks them for null or
        // empty.
        api.auth(appAuth.getAppId(), appAuth.getAppKey(), appAuth.getUserName(), new Callback<RPAppAuth>() {
            @Override
            public void success(final RPAppAuth appAuth, Response response) {

                // Inside success, appAuth is the RPAppAuth reply, which shadows the RQAppAuth
                // parameter. The token is stored before the reply is posted. A subscriber that
                // reacts to RPAppAuth by sending another request therefore already gets the
                // accessToken header from requestInterceptor.
                UserInfoData.getInstance().storeAccessToken(appAuth.getAccessToken());
                BusProvider.getInstance().post(appAuth);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures are tagged RQAppAuth, so a subscriber can wait for either RPAppAuth or
                // an Error with that class name.
                handleError(error, RQAppAuth.class.getSimpleName());
            }
        });
    }

    /**
     * course list
     */
    public void getCourseList(RQCourseList course) {
        Api api = host.create(Api.class);
        // Only the user name is sent, and the reply is parsed into RPCourseList before success
        // runs.
        api.getCourseList(course.getUserName(), new Callback<RPCourseList>() {
            @Override
            public void success(final RPCourseList courseList, final Response response) {

                try {
                    // Saves the raw reply JSON to a file named lesson under SDCardConstant.JSON.
                    // This still works after the converter has parsed the body, because the client
                    // above buffered it and TypedByteArray.in() gives a new stream over those same
                    // bytes on each call.
                    XBStringUtil.writeData(SDCardConstant.JSON.getAbsolutePath() + File.separator + "lesson", XBStringUtil.readInputStream(response.getBody().in()));
                } catch (IOException e) {
                    // An IOException from reading or writing is only printed. The parsed list is
                    // still posted below, so the screen can show fresh data while the saved copy
                    // is old or absent.
                    e.printStackTrace();
                }

                BusProvider.getInstance().post(courseList);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQCourseList.class.getSimpleName());
            }
        });
    }

    /**
     * course detail
     */
    @Deprecated
    public void getCourseDetail(RQCourseDetail course) {
        Api api = host.create(Api.class);
        // Sends course id and user name. The parsed detail and the raw body both come from the
        // same buffered reply.
        api.getCourseDetail(course.getCourseId(), course.getUserName(), new Callback<RPCourseDetail>() {
            @Override
            public void success(final RPCourseDetail courseDetail, Response response) {
                try {
                    // Writes the raw reply to RESOURSE/course name/data, with the course name read
                    // from UserInfoData when the reply arrives, not when the request was sent. By
                    // string concatenation a null name becomes a folder called null. getCourseTree
                    // writes to the same path, so whichever reply arrives last is the one kept.
                    XBStringUtil.writeData(SDCardConstant.RESOURSE.getAbsolutePath() + File.separator + UserInfoData.getInstance().getCourseName() + File.separator + "data", XBStringUtil.readInputStream(response.getBody().in()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                BusProvider.getInstance().post(courseDetail);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQCourseDetail.class.getSimpleName());
            }
        });
    }

    /**
     * course tree
     */
    public void getCourseTree(RQCourseDetail course) {
        Api api = host.create(Api.class);
        // Sends the course id, user name and tag id plus the isAll, isMarked and hasNote filters
        // from the same RQCourseDetail. The reply is parsed as an RPChapterTree rather than an
        // RPCourseDetail.
        api.getCourseTree(course.getCourseId(), course.getUserName(), course.getTagId(), course.getIsAll(),
                course.getIsMarked(), course.getHasNote(), new Callback<RPChapterTree>() {
                    @Override
                    public void success(final RPChapterTree rpChapterTree, Response response) {
                        try {
                            // Same target file as getCourseDetail, so a saved tree replaces any
                            // saved detail for that course, and the other way round.
                            XBStringUtil.writeData(SDCardConstant.RESOURSE.getAbsolutePath() + File.separator + UserInfoData.getInstance().getCourseName() + File.separator + "data", XBStringUtil.readInputStream(response.getBody().in()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        BusProvider.getInstance().post(rpChapterTree);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Tagged with RQCourseDetail's name, which getCourseDetail also uses. A
                        // failure subscriber cannot tell the two requests apart by className.
                        handleError(error, RQCourseDetail.class.getSimpleName());
                    }
                });
    }

    public void getProblemList(RQProblemList problem) {
        Api api = host.create(Api.class);
        // Course id, key point id, page number and page size are forwarded exactly as given; no
        // range check happens here, so page numbering is whatever the server accepts.
        api.getProblemList(problem.getCourseId(), problem.getKeyPointId(), problem.getPageNo(), problem.getPageSize(), new Callback<RPProblemList>() {
            @Override
            public void success(final RPProblemList problem, Response response) {
                BusProvider.getInstance().post(problem);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQProblemList.class.getSimpleName());
            }
        });
    }

    public void addQuestion(RQAddQuestion addQuestion) {
        Api api = host.create(Api.class);
        // Sends key point id, user name and question text, in that order, to Api.AddQuestion.
        api.AddQuestion(addQuestion.getKeyPointId(), addQuestion.getUserName(), addQuestion.getContent(), new Callback<RPAddQuestion>() {
            @Override
            public void success(final RPAddQuestion question, Response response) {
                BusProvider.getInstance().post(question);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQAddQuestion.class.getSimpleName());
            }
        });
    }

    public void login(RQLogin login) {
        Api api = host.create(Api.class);
        // Sends user name, password, device id, app id and app key. Unlike auth, success stores no
        // token, so requestInterceptor adds a header only if a token was stored earlier by auth.
        api.login(login.getUserName(), login.getPwd(), login.getDeviceId(),
                login.getAppId(), login.getAppKey(), new Callback<RPLogin>() {
                    @Override
                    public void success(final RPLogin login, Response response) {
                        BusProvider.getInstance().post(login);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Uses the short handleError, so the posted Error has neither className
                        // nor status code.
                        handleError(error);
                    }
                });
    }

    public void getBookMarkList(RQBookMark markList) {
        Api api = host.create(Api.class);
        // Api.markList takes the user name first, then the course id.
        api.markList(markList.getUserName(), markList.getCourseId(), new Callback<RPBookMarkList>() {
            @Override
            public void success(final RPBookMarkList list, Response response) {
                BusProvider.getInstance().post(list);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    @Deprecated
    public void getNoteList(RQNoteList note) {
        Api api = host.create(Api.class);
        // Bus-based twin of requestNoteList. Both call Api.noteList with the same five arguments:
        // page size, page number, user name, course id and key point id.
        api.noteList(note.getPageSize(), note.getPageNum(), note.getUserName(), note.getCourseId(), note.getKeyPointId(), new Callback<RPNoteList>() {
            @Override
            public void success(final RPNoteList note, Response response) {
                BusProvider.getInstance().post(note);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    public void requestNoteList(RQNoteList note, final int id) {
        Api api = host.create(Api.class);
        api.noteList(note.getPageSize(), note.getPageNum(), note.getUserName(), note.getCourseId(), note.getKeyPointId(), new Callback<RPNoteList>() {
            @Override
            public void success(final RPNoteList note, Response response) {
                // The result goes only to the listener, never to the bus, so a bus subscriber
                // waiting for RPNoteList does not see replies to this method.
                if (requestCallBack != null)
                    requestCallBack.success(note, id);
            }

            @Override
            public void failure(RetrofitError error) {
                // The Error passed here comes from error(), which carries the status code but no
                // class name.
                if (requestCallBack != null)
                    requestCallBack.faile(error(error), id);
            }
        });
    }

    public void requestAddNote(RQAddNote note, final int id) {
        Api api = host.create(Api.class);
        // Same request as the deprecated addNote below: key point id, user name and content. Only
        // the delivery path differs.
        api.addNote(note.getKeyPointId(), note.getUserName(), note.getContent(), new Callback<RPAddNote>() {
            @Override
            public void success(final RPAddNote note, Response response) {
                if (requestCallBack != null)
                    requestCallBack.success(note, id);
            }

            @Override
            public void failure(RetrofitError error) {
                // The blank line does not end the if. The call below is still its body, so nothing
                // runs when no listener is set.
                if (requestCallBack != null)

                    requestCallBack.faile(error(error), id);
            }
        });
    }

    @Deprecated
    public void addNote(RQAddNote note) {
        Api api = host.create(Api.class);
        // Posts the raw RPAddNote to the bus, and uses the short handleError on failure, so a
        // failed note has no className.
        api.addNote(note.getKeyPointId(), note.getUserName(), note.getContent(), new Callback<RPAddNote>() {
            @Override
            public void success(final RPAddNote note, Response response) {
                BusProvider.getInstance().post(note);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    public void addBookMark(RQAddBookMark mark) {
        Api api = host.create(Api.class);
        // Bookmarks a key point. follow, further down, bookmarks a resource through addResBookMark
        // instead.
        api.addBookMark(mark.getKeyPointId(), mark.getUserName(), new Callback<RPAddBookMark>() {
            @Override
            public void success(final RPAddBookMark mark, Response response) {
                BusProvider.getInstance().post(mark);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQAddBookMark.class.getSimpleName());
            }
        });
    }

    public void questionDetail(RQQuestionDetail detail) {
        Api api = host.create(Api.class);
        // Fetches one question by its inquiry id alone; no user name is sent.
        api.questionDetail(detail.getInqueryId(), new Callback<RPQuestionDetail>() {
            @Override
            public void success(final RPQuestionDetail detail, Response response) {
                BusProvider.getInstance().post(detail);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error);
            }
        });
    }

    public void answerList(RQAnswerList list) {
        Api api = host.create(Api.class);
        // Inquiry id, page number and page size are forwarded unchanged.
        api.answerList(list.getInqueryId(), list.getPageNo(), list.getPageSize(), new Callback<RPAnswerList>() {
            @Override
            public void success(final RPAnswerList list, Response response) {
                BusProvider.getInstance().post(list);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQAnswerList.class.getSimpleName());
            }
        });
    }

    public void answerQuestion(RQAnswerQuestion question) {
        Api api = host.create(Api.class);
        // Calls Api.answerAnswer with inquiry id, user name and the answer text.
        api.answerAnswer(question.getInqueryId(), question.getUserName(), question.getContent(), new Callback<RPAnswerQuestion>() {
            @Override
            public void success(final RPAnswerQuestion question, Response response) {
                BusProvider.getInstance().post(question);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQAnswerQuestion.class.getSimpleName());
            }
        });
    }

    public void getPractice(RQPractice practice) {
        Api api = host.create(Api.class);
        // Fetches practice for one key point and user. The reply object also replaces the request
        // name inside success.
        api.getPractice(practice.getKeyPointId(), practice.getUserName(), new Callback<RPPractice>() {
            @Override
            public void success(final RPPractice practice, Response response) {
                BusProvider.getInstance().post(practice);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQPractice.class.getSimpleName());
            }
        });
    }

    public void examList(RQExamList exam) {
        Api api = host.create(Api.class);
        // Only the user name is sent; the exam list is not paged here.
        api.examList(exam.getUserName(), new Callback<RPExamList>() {
            @Override
            public void success(final RPExamList list, Response response) {
                BusProvider.getInstance().post(list);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQExamList.class.getSimpleName());
            }
        });
    }

    public void examDetail(RQExamDetail exam) {
        Api api = host.create(Api.class);
        api.examDetail(exam.getExamId(), exam.getUserName(), new Callback<RPExamDetail>() {
            @Override
            public void success(final RPExamDetail exam, Response response) {
                BusProvider.getInstance().post(exam);
            }

            @Override
            public void failure(RetrofitError error) {
                // Tagged with the response class RPExamDetail, not the request class. A subscriber
                // matching on className must use that name.
                handleError(error, RPExamDetail.class.getSimpleName());
            }
        });
    }

    public void heartService(RQHeartService heart) {
        Api api = host.create(Api.class);
        // Sends the exam id and user name, taken from RQHeartService, to Api.heartService.
        api.heartService(heart.getExamId(), heart.getUserName(), new Callback<RPHeartService>() {
            @Override
            public void success(final RPHeartService service, Response response) {
                BusProvider.getInstance().post(service);
            }

            @Override
            public void failure(RetrofitError error) {
                // Also tagged with the response class name, RPHeartService.
                handleError(error, RPHeartService.class.getSimpleName());
            }
        });
    }

    public void submitExam(RQSubmitExam submitExam) {
        Api api = host.create(Api.class);
        // Passes the whole RQSubmitExam object as one argument rather than unpacking its fields as
        // most methods do.
        api.submitExam(submitExam, new Callback<RPSubmitExam>() {
            @Override
            public void success(final RPSubmitExam exam, Response response) {
                BusProvider.getInstance().post(exam);
            }

            @Override
            public void failure(RetrofitError error) {
                // Tagged with the response class name, RPSubmitExam.
                handleError(error, RPSubmitExam.class.getSimpleName());
            }
        });
    }

    public void sign(RQSign rqSign, final int id) {
        Api api = host.create(Api.class);
        // Both sign overloads send only the user name. This one reports through
        // getRequestCallBack(), which reads the same field that the null check tests.
        api.sign(rqSign.getUserName(), new Callback<RPSign>() {
            @Override
            public void success(final RPSign sign, Response response) {
                if (requestCallBack != null)
                    getRequestCallBack().success(sign, id);
            }

            @Override
            public void failure(RetrofitError error) {
                if (requestCallBack != null)
                    getRequestCallBack().faile(error(error), id);
            }
        });
    }

    @Deprecated
    public void sign(RQSign rqSign) {
        Api api = host.create(Api.class);
        // Bus-based twin of the id-based sign above. Its failures are tagged RQSign and carry a
        // status code.
        api.sign(rqSign.getUserName(), new Callback<RPSign>() {
            @Override
            public void success(final RPSign sign, Response response) {
                BusProvider.getInstance().post(sign);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQSign.class.getSimpleName());
            }
        });
    }


    public void learnList(RQLearnProgress learnProgress) {
        Api api = host.create(Api.class);
        // Calls Api.learnProgress and posts RPLearnProgress, whatever the method name suggests.
        api.learnProgress(learnProgress.getUserName(), new Callback<RPLearnProgress>() {
            @Override
            public void success(final RPLearnProgress progress, Response response) {
                BusProvider.getInstance().post(progress);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQLearnProgress.class.getSimpleName());
            }
        });
    }

    public void submitPractice(RQSubmitPractice submitPractice) {
        Api api = host.create(Api.class);
        // Like submitExam, it hands the whole request object to Api.
        api.submitPractice(submitPractice, new Callback<RPSubmitPractice>() {
            @Override
            public void success(final RPSubmitPractice practice, Response response) {
                BusProvider.getInstance().post(practice);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQSubmitPractice.class.getSimpleName());
            }
        });
    }

    public void messageDetail(RQNotice notice, final int id) {
        Api api = host.create(Api.class);
        // Id-based counterpart of noticeDetail. Both fetch one notice by its id only, without a
        // user name.
        api.noticeDetail(notice.getNoticeId(), new Callback<RPNotice>() {
            @Override
            public void success(RPNotice rpNotice, Response response) {
                if (getRequestCallBack() != null)
                    getRequestCallBack().success(rpNotice, id);
            }

            @Override
            public void failure(RetrofitError error) {
                if (getRequestCallBack() != null)
                    getRequestCallBack().faile(error(error), id);
            }
        });
    }

    @Deprecated
    public void noticeDetail(RQNotice notice) {
        Api api = host.create(Api.class);
        // Posts RPNotice to the bus, and tags failures RQNotice.
        api.noticeDetail(notice.getNoticeId(), new Callback<RPNotice>() {
            @Override
            public void success(final RPNotice details, Response response) {
                BusProvider.getInstance().post(details);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQNotice.class.getSimpleName());
            }
        });
    }

    @Deprecated
    public void noticeList(RQNoticeList list) {
        Api api = host.create(Api.class);
        // Calls the one-argument Api.getNoticeList overload with the user name only. getNoticeList
        // below uses the four-argument overload with page, rows and notice type. Both post
        // RPNoticeList and tag failures RQNoticeList, so listeners cannot tell which call produced
        // an event.
        api.getNoticeList(list.getUserName(), new Callback<RPNoticeList>() {
            @Override
            public void success(final RPNoticeList list, Response response) {
                BusProvider.getInstance().post(list);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQNoticeList.class.getSimpleName());
            }
        });
    }


    /**
     * Synchronous: the Api method returns the result instead of taking a callback. Retrofit runs
     * it on the calling thread; a RetrofitError or a refused upload gives null, which callers
     * treat as the failure. On Android it must not be called from the main thread.
     */
    public RPUploadImage uploadImage(RQUploadImage image, final File file) {
        Api api = host.create(Api.class);
        // The file part is sent with a wildcard mime type rather than one chosen from the file.
        TypedFile typedFile = new TypedFile("*/*", file);
        try {
            // Blocks until the reply is parsed. A failure surfaces as a thrown RetrofitError,
            // which is caught below, rather than as a callback.
            RPUploadImage uploadImage = api.uploadImage(typedFile, image.getUserName(), image.getDirName());
            // A parsed reply whose success flag is false returns null, exactly as a 500 reply
            // would. Callers see one null for both cases and cannot tell them apart.
            return uploadImage != null && uploadImage.isSuccessFlg() ? uploadImage : null;
        } catch (RetrofitError error) {
            return null;
        }
    }

    public void follow(RQFollow rqFollow) {
        Api api = host.create(Api.class);
        // Bookmarks a resource, not a key point: it sends the resource id and user name to
        // Api.addResBookMark.
        api.addResBookMark(rqFollow.getResId(), rqFollow.getUserName(), new Callback<RPFollow>() {
            @Override
            public void success(final RPFollow follow, Response response) {
                BusProvider.getInstance().post(follow);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQFollow.class.getSimpleName());
            }
        });
    }

    public void unfollow(RQUnFollow resbook) {
        Api api = host.create(Api.class);
        // Reverses follow through Api.removeResBookMark, with the same resource id and user name
        // pair.
        api.removeResBookMark(resbook.getResId(), resbook.getUserName(), new Callback<RPUnFollow>() {
            @Override
            public void success(final RPUnFollow unfollow, Response response) {
                BusProvider.getInstance().post(unfollow);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQUnFollow.class.getSimpleName());
            }
        });
    }

    public void taskList(RQTaskList task) {
        Api api = host.create(Api.class);
        // TextUtils.isEmpty treats null and an empty string alike. With no teaching class name,
        // the old endpoint is used and keyed by user name. Otherwise the class name takes the user
        // name's place. For example, tClzName "" calls getOldTaskList(userName, courseId, pageNo,
        // pageSize).
        if (TextUtils.isEmpty(task.gettClzName()))
            api.getOldTaskList(task.getUserName(), task.getCourseId(), task.getPageNo(), task.getPageSize(), new Callback<RPTaskList>() {
                @Override
                public void success(final RPTaskList list, Response response) {
                    BusProvider.getInstance().post(list);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleError(error, RQTaskList.class.getSimpleName());
                }
            });
        else
            api.getTaskList(task.gettClzName(), task.getCourseId(), task.getPageNo(), task.getPageSize(), new Callback<RPTaskList>() {
                @Override
                public void success(final RPTaskList list, Response response) {
                    BusProvider.getInstance().post(list);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Both branches post RPTaskList and tag failures RQTaskList the same way, so
                    // subscribers never learn which endpoint served the list.
                    handleError(error, RQTaskList.class.getSimpleName());
                }
            });
    }

    public void requestDeteleNote(RQDeleteNote note, final int id) {
        Api api = host.create(Api.class);
        // Id-based twin of deleteNote. Both send note id, then user name, to Api.deleteNote.
        api.deleteNote(note.getNoteId(), note.getUserName(), new Callback<RPDeleteNote>() {
            @Override
            public void success(final RPDeleteNote note, Response response) {
                if (requestCallBack != null)
                    requestCallBack.success(note, id);
            }

            @Override
            public void failure(RetrofitError error) {
                if (requestCallBack != null)
                    requestCallBack.faile(error(error), id);
            }
        });
    }

    @Deprecated
    public void deleteNote(RQDeleteNote note) {
        Api api = host.create(Api.class);
        // Posts RPDeleteNote to the bus; failures are tagged RQDeleteNote.
        api.deleteNote(note.getNoteId(), note.getUserName(), new Callback<RPDeleteNote>() {
            @Override
            public void success(final RPDeleteNote note, Response response) {
                BusProvider.getInstance().post(note);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQDeleteNote.class.getSimpleName());
            }
        });
    }

    public void taskDetail(String taskId, RQTaskDetail taskDetail) {
        Api api = host.create(Api.class);
        // The task id comes in as its own argument. Only the user name is read from RQTaskDetail.
        api.taskDetail(taskId, taskDetail.getUserName(), new Callback<RPTaskDetail>() {
            @Override
            public void success(final RPTaskDetail detail, Response response) {
                BusProvider.getInstance().post(detail);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQTaskDetail.class.getSimpleName());
            }
        });
    }

    public void modifyNote(RQModifyNote note) {
        Api api = host.create(Api.class);
        // Argument order for Api.modifyNote is user name, note id, content, which is the reverse
        // of deleteNote's note id then user name.
        api.modifyNote(note.getUserName(), note.getNoteId(), note.getContent(), new Callback<RPModifyNote>() {
            @Override
            public void success(final RPModifyNote note, Response response) {
                BusProvider.getInstance().post(note);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQModifyNote.class.getSimpleName());
            }
        });
    }

    public void converter(String url) {
        Api api = host.create(Api.class);
        // The callback is typed on the raw Response, so no body is parsed into a model. Both
        // arguments of success are responses, and only the first one's URL is used.
        api.converter(url, new Callback<Response>() {
            @Override
            public void success(Response responses, Response response) {

                // RPConverter is built locally with only the URL set. Status, headers and body of
                // the reply are not copied into the posted event.
                RPConverter rpConverter = new RPConverter();
                rpConverter.setUrl(responses.getUrl());
                BusProvider.getInstance().post(rpConverter);
            }

            @Override
            public void failure(RetrofitError error) {
                // Tagged RQConverter even though this method takes a plain URL and never builds
                // that request class.
                handleError(error, RQConverter.class.getSimpleName());
            }
        });
    }

    public void learnDetail(RQLearnDetail learnDetail) {
        Api api = host.create(Api.class);
        // Sends user name, course id and teaching class name, in that order.
        api.learnDetail(learnDetail.getUserName(), learnDetail.getCourseId(), learnDetail.gettClzName(), new Callback<RPLearnDetail>() {
            @Override
            public void success(final RPLearnDetail detail, Response response) {
                BusProvider.getInstance().post(detail);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQLearnDetail.class.getSimpleName());
            }
        });
    }

    public void ackMessage(RQAckNotice rqAckNotice, final int id) {
        Api api = host.create(Api.class);
        // Id-based counterpart of ackNotice. Both send notice id and user name to Api.ackNotice.
        api.ackNotice(rqAckNotice.getNoticeId(), rqAckNotice.getUserName(), new Callback<RPAckNotice>() {
            @Override
            public void success(final RPAckNotice ackNotice, Response response) {
                if (getRequestCallBack() != null)
                    getRequestCallBack().success(ackNotice, id);
            }

            @Override
            public void failure(RetrofitError error) {
                if (getRequestCallBack() != null)
                    getRequestCallBack().faile(error(error), id);
            }
        });
    }

    @Deprecated
    public void ackNotice(RQAckNotice notice) {
        Api api = host.create(Api.class);
        // Posts RPAckNotice to the bus, and tags failures RQAckNotice.
        api.ackNotice(notice.getNoticeId(), notice.getUserName(), new Callback<RPAckNotice>() {
            @Override
            public void success(final RPAckNotice ackNotice, Response response) {
                BusProvider.getInstance().post(ackNotice);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQAckNotice.class.getSimpleName());
            }
        });
    }

    public void removeNotice(RQDeleteNotice rqDeleteNotice) {
        Api api = host.create(Api.class);
        // Deletes one notice for the given user through Api.deleteNotice, and posts
        // RPDeleteNotice.
        api.deleteNotice(rqDeleteNotice.getNoticeId(), rqDeleteNotice.getUserName(), new Callback<RPDeleteNotice>() {
            @Override
            public void success(RPDeleteNotice rpDeleteNotice, Response response) {
                BusProvider.getInstance().post(rpDeleteNotice);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQDeleteNotice.class.getSimpleName());
            }
        });
    }

    public void getNoticeList(RQNoticeList rqNoticeList) {
        Api api = host.create(Api.class);
        // Page, rows and notice type are forwarded unchanged alongside the user name.
        api.getNoticeList(rqNoticeList.getUserName(), rqNoticeList.getPage(), rqNoticeList.getRows(), rqNoticeList.getNoticeType(), new Callback<RPNoticeList>() {
            @Override
            public void success(final RPNoticeList list, Response response) {
                BusProvider.getInstance().post(list);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQNoticeList.class.getSimpleName());
            }
        });
    }

    public void getNoticeType() {
        Api api = host.create(Api.class);
        // Takes no request object; the server needs no parameters for notice types.
        api.getNoticeType(new Callback<RPNoticeType>() {
            @Override
            public void success(final RPNoticeType rpNoticeType, Response response) {
                BusProvider.getInstance().post(rpNoticeType);
            }

            @Override
            public void failure(RetrofitError error) {
                // The only use of RQNoticeType here is as this failure tag.
                handleError(error, RQNoticeType.class.getSimpleName());
            }
        });
    }

    public void getMobileProperty(RQMobileProperty rqMobileProperty) {
        Api api = host.create(Api.class);
        // Looks up device properties by IMEI alone.
        api.getMobileProperty(rqMobileProperty.getImei(), new Callback<RPMobileProperty>() {
            @Override
            public void success(RPMobileProperty rpMobileProperty, Response response) {
                BusProvider.getInstance().post(rpMobileProperty);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQMobileProperty.class.getSimpleName());
            }
        });
    }

    public void soldierRegister(RQSoldierRegister rqSoldierRegister) {
        Api api = host.create(Api.class);
        // Sends eight values in a fixed order: IMEI, device type, identity card number, device
        // name, phone number, user name, app id and app key. The order must match
        // Api.soldierRegister's parameters.
        api.soldierRegister(rqSoldierRegister.getImei(), rqSoldierRegister.getMobileDeviceType(), rqSoldierRegister.getIdentityCardNo(),
                rqSoldierRegister.getMobileDeviceName(), rqSoldierRegister.getPhoneNo(), rqSoldierRegister.getUserName()
                , rqSoldierRegister.getAppId(), rqSoldierRegister.getAppKey(), new Callback<RPSoldierRegister>() {
                    @Override
                    public void success(RPSoldierRegister rpSoldierRegister, Response response) {
                        BusProvider.getInstance().post(rpSoldierRegister);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error, RQSoldierRegister.class.getSimpleName());
                    }
                });
    }

    public void getPersonInfo(RQPersonInfo rqPersonInfo) {
        Api api = host.create(Api.class);
        // Only the user name is sent. The same RPPersonInfo type is also posted by updateUserInfo.
        api.getPersonInfo(rqPersonInfo.getUserName(), new Callback<RPPersonInfo>() {
            @Override
            public void success(final RPPersonInfo rpPersonInfo, Response response) {
                BusProvider.getInstance().post(rpPersonInfo);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQPersonInfo.class.getSimpleName());
            }
        });
    }

    public void modifyPassword(RQModifyPassword modifyPassword) {
        Api api = host.create(Api.class);
        // Old and new passwords are sent as given; no comparison or length check happens here.
        api.modifyPassword(modifyPassword.getUserName(), modifyPassword.getOldPwd(), modifyPassword.getNewPwd(),
                new Callback<RPModifyPassword>() {
                    @Override
                    public void success(final RPModifyPassword modifyPassword, Response response) {
                        BusProvider.getInstance().post(modifyPassword);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error, RQModifyPassword.class.getSimpleName());
                    }
                });
    }

    public void projectList(RQProjectList rqProjectList) {
        Api api = host.create(Api.class);
        // User name, page number and page size are forwarded unchanged.
        api.projectList(rqProjectList.getUserName(), rqProjectList.getPageNo(), rqProjectList.getPageSize(), new Callback<RPProjectList>() {
            @Override
            public void success(RPProjectList rpProjectList, Response response) {
                BusProvider.getInstance().post(rpProjectList);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQProjectList.class.getSimpleName());
            }
        });
    }

    public void updateUserInfo(RQUpdateUserInfo updateUserInfo) {
        Api api = host.create(Api.class);
        // The reply is an RPPersonInfo, the same event type as getPersonInfo. A subscriber to
        // RPPersonInfo receives both, and only a failure's className tells the two calls apart.
        api.updateUserInfo(updateUserInfo.getUserName(), updateUserInfo.getRealName(), updateUserInfo.getBirthday(), updateUserInfo.getGender(), updateUserInfo.getEmail(),
                updateUserInfo.getMobilePhone(), updateUserInfo.getAvatarImgUrl(), updateUserInfo.getEmpStatus(), new Callback<RPPersonInfo>() {
                    @Override
                    public void success(RPPersonInfo rpPersonInfo, Response response) {
                        BusProvider.getInstance().post(rpPersonInfo);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error, RQUpdateUserInfo.class.getSimpleName());
                    }
                });
    }

    public void teachingClassList(RQTeachingClassList rqTeachingClassList) {
        Api api = host.create(Api.class);
        // Lists teaching classes for the user name. The tClzName values that taskList, learnDetail
        // and the appraise calls send are presumably picked from these.
        api.teachingClassList(rqTeachingClassList.getUserName(), new Callback<RPTeachingClassList>() {
            @Override
            public void success(RPTeachingClassList rpTeachingClassList, Response response) {
                BusProvider.getInstance().post(rpTeachingClassList);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQTeachingClassList.class.getSimpleName());
            }
        });
    }

    public void getAppraiseList(RQAppraiseList rqAppraiseList) {
        Api api = host.create(Api.class);
        // Calls Api.getClassAppraises with user, course, teaching class name, page number and page
        // size.
        api.getClassAppraises(rqAppraiseList.getUserName(), rqAppraiseList.getCourseId(), rqAppraiseList.gettClzName(), rqAppraiseList.getPageNo(), rqAppraiseList.getPageSize(), new Callback<RPAppraiseList>() {
            @Override
            public void success(RPAppraiseList rpAppraiseList, Response response) {
                BusProvider.getInstance().post(rpAppraiseList);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQAppraiseList.class.getSimpleName());
            }
        });
    }

    public void getAppraiseItem(RQAppraiseItem appraiseItem) {
        Api api = host.create(Api.class);
        // Same user, course and class-name triple as getAppraiseList, but unpaged.
        api.getAppraiseItem(appraiseItem.getUserName(), appraiseItem.getCourseId(), appraiseItem.gettClzName(), new Callback<RPAppraiseItem>() {
            @Override
            public void success(RPAppraiseItem rpAppraiseItem, Response response) {
                BusProvider.getInstance().post(rpAppraiseItem);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQAppraiseItem.class.getSimpleName());
            }
        });
    }

    public void postAppraises(RQPostAppraise rqPostAppraise) {
        Api api = host.create(Api.class);
        // Hands the whole RQPostAppraise object to Api, like submitExam and submitPractice.
        api.postAppraises(rqPostAppraise, new Callback<RPPostAppraise>() {
            @Override
            public void success(RPPostAppraise rpPostAppraise, Response response) {
                BusProvider.getInstance().post(rpPostAppraise);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQPostAppraise.class.getSimpleName());
            }
        });
    }

    public void postProject(RQPostProject rqPostProject) {
        Api api = host.create(Api.class);
        // Sends only the user name and the project id.
        api.postProject(rqPostProject.getUserName(), rqPostProject.getId(), new Callback<RPPostProject>() {
            @Override
            public void success(RPPostProject rpPostProject, Response response) {
                BusProvider.getInstance().post(rpPostProject);
            }

            @Override
            public void failure(RetrofitError error) {
                handleError(error, RQPostProject.class.getSimpleName());
            }
        });
    }

    public void postLearnRecord(RQLearnRecord rqLearnRecord) {
        Api api = host.create(Api.class);
        // Action type, course id, resource id and time spent are forwarded as given with the user
        // name; no unit conversion happens here.
        api.postLearnRecord(rqLearnRecord.getUserName(), rqLearnRecord.getActionType(), rqLearnRecord.getCourseId(),
                rqLearnRecord.getResId(), rqLearnRecord.getTimeSpent(), new Callback<RPLearnRecord>() {
                    @Override
                    public void success(RPLearnRecord rpLearnRecord, Response response) {
                        BusProvider.getInstance().post(rpLearnRecord);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        handleError(error, RQLearnRecord.class.getSimpleName());
                    }
                });
    }

    public void getLatestVer(RQLatestVer rqLatestVer, final int id) {
        Api api = host.create(Api.class);
        // Reads the public plateForm and curVer fields directly rather than through getters.
        api.getLatestVer(rqLatestVer.plateForm, rqLatestVer.curVer, new Callback<RPLatestVer>() {
            @Override
            public void success(RPLatestVer rpLatestVer, Response response) {
                // Reported only through the id-based listener; nothing is posted to the bus for
                // version checks.
                if (requestCallBack != null)
                    requestCallBack.success(rpLatestVer, id);
            }

            @Override
            public void failure(RetrofitError error) {
                if (requestCallBack != null)
                    requestCallBack.faile(error(error), id);
            }
        });
    }
}
