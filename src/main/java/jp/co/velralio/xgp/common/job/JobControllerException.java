package jp.co.velralio.xgp.common.job;

import java.util.List;

/**
 * JobController における APIコール例外を表現する。
 */
public class JobControllerException extends Exception {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 1720650205350321564L;

    /**
     * 例外種別
     */
    private JobControllerExceptionType _type;

    /**
     * 例外情報
     */
    private List _exceptionInfo;

    /**
     * 例外のインスタンスを作成する。
     *
     * @param type 例外種別
     */
    public JobControllerException(JobControllerExceptionType type) {
        // The exception message is the type's name, so type must not be null here.
        super(type.getName());
        _type = type;
    }

    /**
     * 例外のインスタンスを作成する。
     *
     * @param type 例外種別
     * @param message メッセージ
     */
    public JobControllerException(JobControllerExceptionType type, String message) {
        // Unlike the one-argument constructor, a null type is accepted here, but getName() will
        // then throw.
        super(message);
        _type = type;
    }

    /**
     * 例外種別を取得する。
     *
     * @return 例外種別
     */
    public JobControllerExceptionType getType() {
        return _type;
    }

    /**
     * 例外名を取得する。
     *
     * @return 例外名
     */
    public String getName() {
        // Throws NullPointerException when the exception was built with a null type.
        return _type.getName();
    }

    /**
     * 例外情報を取得する。
     * @return 例外情報
     */
    public List getExceptionInfo(){
        // Null unless setExceptionInfo has been called; the list is stored and returned as given.
        return _exceptionInfo;
    }

    /**
     * 例外情報を設定する。
     * @param info 例外情報のリスト
     */
    public void setExceptionInfo(List info){
        _exceptionInfo = info;
    }
}
