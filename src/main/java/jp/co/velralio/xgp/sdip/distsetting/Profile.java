package jp.co.velralio.xgp.sdip.distsetting;

/**
 * 責務: プロパイルデータ.<br>
 *
 * <ul>
 *   <li>プロパイルデータを持つ.</li>
 * </ul>
 *
 */
public class Profile extends LocalizedItem
{

  /** LogoffTime   */  
  private String logoffTime = null;

  /** 次ぎ文書スキャン待ち受けTime   */  
  private String nextDocumentTime = null;

  /** 次ぎ文書がスキャン待ち受け時間を超えたら、処理 */  
  private String processingIfNextDocumentTimeout = null;

  /** ジョブログモード之設定   */  
  private String jobLogMode = null;

  /** ジョブマスクモード之設定   */  
  private String jobLogMaskMode = null;

  /** 文書名称之種別   */  
  private String docNameType = null;

  /** サイズ之設定   */  
  private String screenSize = null;

  /** 日付表示   */ 
  private String dateFormat = null;

  /** 認証方式   */ 
  private String authSetting = null;

   /** 1ページ毎の子項目最大数   */ 
  private int maxChildrenCountPerPage = 0;

  /** タイトル   */ 
  private String title = null;

  /** 
   * 内容:コンストラクタ
   * 
   */ 
  public Profile(){
    // A newly created profile starts at version "1".
    super(DistSettingConsts.ItemType.PROFILE);
    _version = "1";
  }

  /** 
   * 内容:コンストラクタ
   * 
   */ 
  Profile(String uuid){
    // A restored profile gets no default version here; its version is left to whatever the restore
    // sets.
    super(DistSettingConsts.ItemType.PROFILE,uuid);
  }


  /** 
   * 認証方式を設定する
   * 
   * @param authSetting_ 認証方式   */    
  public void setAuthSetting(String authSetting_){
    // All profile settings except maxChildrenCountPerPage are kept as Strings, so no value is
    // parsed or range-checked in this class.
    this.authSetting = authSetting_;
  }

  /** 
   * 認証方式を取得する
   * 
   * @return 認証方式   */    
  public String getAuthSetting(){
    return this.authSetting;
  }

  /** 
   * Logoff時間を取得する 
   * 
   * @return Logoff時間   */   
  public String getLogoffTime(){
    return this.logoffTime;
  }

  /** 
   * Logoff時間を設定する 
   * 
   * @param logoffTime_ Logoff時間   */ 
  public void setLogoffTime(String logoffTime_){
    this.logoffTime = logoffTime_;
  }

  /** 
   * 次ぎ文書スキャン待ち受け時間を取得する
   * 
   *  @return 次ぎ文書スキャン待ち受け時間   */   
  public String getNextDocumentTime(){
    return this.nextDocumentTime;
  }

   /** 
   * 次ぎ文書スキャン待ち受け時間を設定する 
   * 
   * @param nextDocumentTime_ 次ぎ文書スキャン待ち受け時間    */ 
  public void setNextDocumentTime(String nextDocumentTime_){
    this.nextDocumentTime = nextDocumentTime_;
  }

  /** 
   * 次ぎ文書がスキャン待ち受け時間を超えたら、処理 を取得する
   * 
   * @return 次ぎ文書がスキャン待ち受け時間を超えたら、処理   */    
  public String getProcessingIfNextDocumentTimeout(){
    return this.processingIfNextDocumentTimeout;
  }

  /** 
   * 次ぎ文書がスキャン待ち受け時間を超えたら、処理 を設定する      
   * 
   * @param processingIfNextDocumentTimeout_ 次ぎ文書がスキャン待ち受け時間を超えたら、処理     */   
  public void setProcessingIfNextDocumentTimeout(String processingIfNextDocumentTimeout_){
    this.processingIfNextDocumentTimeout = processingIfNextDocumentTimeout_;
  }

  /** 
   * ジョブログモード之設定     
   * 
   *  @return ジョブログモード之設定   */ 
  public String getJobLogMode(){
    return this.jobLogMode;
  }

  /** 
   * ジョブログモード之設定   
   * 
   * @param jobLogMode_ ジョブログモード之設定    */ 
  public void setJobLogMode(String jobLogMode_){
    this.jobLogMode = jobLogMode_;
  }

  /** 
   * ジョブマスクモード之設定 を取得する

   * 
   *  @return ジョブマスクモード之設定   */   
  public String getJobLogMaskMode(){
    return this.jobLogMaskMode;
  }

  /** 
   * ジョブマスクモード之設定  を設定する
   * 
   * @param jobLogMaskMode_ ジョブマスクモード之設定    */    
  public void setJobLogMaskMode(String jobLogMaskMode_){
    this.jobLogMaskMode = jobLogMaskMode_;
  }

  /** 
   * 文書名称之種別
   * 
   *	@return 文書名称之種別   */    
  public String getDocNameType(){
    return this.docNameType;
  }

  /** 
   * 文書名称之種別  を設定する
   * 
   * @param docNameType_ 文書名称之種別     */ 
  public void setDocNameType(String docNameType_){
    this.docNameType = docNameType_;
  }

  /** 
   * サイズ之設定   /    * 
   * @return サイズ之設定     */    
  public String getScreenSize(){
    return this.screenSize;
  }

  /** 
   * サイズ之設定  を設定する   * 
   * @param screenSize_ サイズ之設定       */ 
  public void setScreenSize(String screenSize_){
    this.screenSize = screenSize_;
  }

  /** 
   *日付表示を設定する   * 
   * @param dateFormat_ 日付表示        */ 
  public void setDateFormat(String dateFormat_){
    this.dateFormat = dateFormat_;
  }
  
/** 
   *日付表示を取得する   * 
   * @return 日付表示         */   
  public String getDateFormat(){
    return this.dateFormat;
  }

  /** 
   *１ページ毎に含められる項目の最大値を設定する   * 
   * @param maxChildrenCountPerPage_ １ページ毎に含められる項目の最大値        */ 
  public void setMaxChildrenCountPerPage(int maxChildrenCountPerPage_){
    // The value is stored as given; zero, the default, and negative values are not rejected here.
    this.maxChildrenCountPerPage = maxChildrenCountPerPage_;
  }
  
/** 
   *１ページ毎に含められる項目の最大値を取得する   * 
   * @return  １ページ毎に含められる項目の最大値         */   
  public int getMaxChildrenCountPerPage(){
    return this.maxChildrenCountPerPage;
  }

  /** 
   *タイトルを設定する   * 
   * @param title_ タイトル        */ 
  public void setTitle(String title_){
    // Title is a plain String kept next to the localized names inherited from LocalizedItem.
    this.title = title_;
  }

  /** 
   *タイトルを取得する   * 
   * @return  タイトル         */   
  public String getTitle(){
    return this.title;
  }
}
