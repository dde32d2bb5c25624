/*
 * Turns a log4j event into a SystemLogInfo, using the parent appender's result when it gives one.
 * When the parent gives none and the message is a String, the logger name becomes the source and
 * the note holds the message, any throwable's text and its stack frames as class.method names,
 * with the size loosely capped by maxNoteSize.
 */
package jp.co.velralio.xgp.common.log.appender;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;

import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * AsyncRingFileSyslogAppenderの拡張実装クラスです。 log4jから直接出力されるCommonsLoggingログ(Stringオブジェクト)に対応します。
 */
public class AsyncRingFileSyslogAppenderEx extends AsyncRingFileSyslogAppender
{
  /** Sysdbの備考サイズ ノート最大サイズ */
  private int maxNoteSize = 4096;

  /**
   * setter maxNoteSize
   * @param integer
   */
  public void setMaxNoteSize(String integer){
    // A null value keeps the 4096 default; a non-numeric string makes Integer.valueOf throw
    // NumberFormatException.
    if (null != integer){
      maxNoteSize = Integer.valueOf(integer).intValue();
    }
  }

  /**
   * CommonsLoggingより出力された場合と、Log4jより出力された場合の対応を行う
   * @see jp.co.velralio.xgp.common.log.appender.AsyncRingFileSyslogAppender#handleLoggingEvent(org.apache.log4j.spi.LoggingEvent)
   */
  @Override
  protected SystemLogInfo handleLoggingEvent(LoggingEvent event)
  {
    // 本装置ログ情報を取得
    SystemLogInfo outInfo = super.handleLoggingEvent(event);
    // 既に出力情報が生成されていれば抜ける。
    if (outInfo != null){
      return outInfo;
	}
    Object objMessage = event.getMessage();

    // Messages that are not Strings leave outInfo null.
    if( objMessage instanceof String ){
      outInfo = new SystemLogInfo();
      outInfo.setSource( event.getLoggerName() );

      String message = (String)objMessage;
      ThrowableInformation throwable = event.getThrowableInformation();
      
      StringBuffer buffer = new StringBuffer(4096);
      buffer.append(message);
      if (null != throwable) {
          Throwable next = throwable.getThrowable();
          buffer.append(" ");
          buffer.append(next.toString());
          StackTraceElement[] traces = next.getStackTrace();
          // The length is checked only before each frame, so the note can go past maxNoteSize by
          // one whole frame: at 4090 characters, one more frame is still appended.
          for( int i = 0 ; i < traces.length && buffer.length() <= maxNoteSize;  ++i ) {
              buffer.append(" ");
              buffer.append(traces[i].getClassName());
              buffer.append(".");
              buffer.append(traces[i].getMethodName());
          }
      }
      outInfo.setNote(buffer.toString());
    }

    return outInfo;
  }
}
