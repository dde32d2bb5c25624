package jp.co.velralio.xgp.common.log.appender.notification;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.log.types.XMLBinder;
import jp.co.velralio.xgp.common.util.InstanceProvider;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * {@link PutJob}は、ジョブ文書を生成する静的なメソッドを提供する客体です。
 * <p>
 * 通知サービスの使用ジョブの情報が入っているハードコーディングの部位を一元管理下に置きます。
 * </p>
 *
 */
public class PutJob {
    
    /** JobController */
    private static JobController jobController = null;
    
    /** ワークジョブの強制維持状態を示すフラグ */
    private static boolean keepJobOnWork = false;

    /**
     * ユーティリティとして実行されているかを確認します。
     * 
     * @return true：ユーティリティである false：そうでない
     */
    public static boolean isUtility() {
        return "utility".equalsIgnoreCase(System.getProperty(
                "gsnx.type", "server"));
    }
    
    /**
     * JobControllerをセットします。
     * 
     * @param jc
     *            JobController
     */
    public static void setJobController(JobController jc) {
        PutJob.jobController = jc;
    }
    
    /**
     * ワークジョブの強制維持状態を示すフラグをセットします。
     * 
     * @param f
     *            true：維持する false：しない
     */
    public static void setKeepJobOnWork(boolean f) {
        PutJob.keepJobOnWork = f;
    }
    
    /**
     * ログメッセージを一時ディレクトリに生成し、JobController.putJobに登録します。
     * 
     * @param workdir
     *            作業ディレクトリ
     * @param messages
     *            表示用メッセージリスト
     * @param data
     *            ジョブデータ
     * @param sender
     *            セットアップデータを記述するNotificationSender実装クラスのインスタンス
     * @exception IOException
     *            送信に失敗した場合
     */
    public static synchronized void put(File workdir, List messages,
            String data, NotificationSender sender) throws IOException {
        
        try {
            // 生成済じゃなければ、生成する
            if( null == PutJob.jobController ) {
                try {
                    // InstanceProviderから取得
                    PutJob.jobController = (JobController) InstanceProvider.getInstance("JobController");
                } catch( Exception e ) {
                    PutJob.jobController = null;
                }
                if( null == PutJob.jobController ) {
                    throw new IllegalStateException();
                }
            }

            // 現在日時
            Calendar generationDate = Calendar.getInstance(TimeZone
                    .getDefault());

            // 作業ディレクトリ生成
            File job = createWorkDir(workdir);

            // Reportファイル生成
            String reportFileName = writeReportText(job, generationDate, data);

            // document.xml生成
            StringBuffer documentBuffer = new StringBuffer();

            StringBuffer content = documentBuffer.append(
                    "<?xml version='1.0' encoding='UTF-8' ?>\r\n")
                    .append("<document>\r\n").append("  <content>\r\n")
                    .append(
                            "    <section number=\"0\">\r\n"
                                    + "      <rendition type=\"Primary\" path=\"")
                    .append(reportFileName).append(".txt\">\r\n").append(
                            "        <name>").append(reportFileName).append(
                            "</name>\r\n").append(
                            "        <format>.txt</format>\r\n").append(
                            "      </rendition>\r\n");
            
            content.append("    </section>\r\n");
            content.append("  </content>\r\n");
            content.append("  <properties>\r\n");
            content.append("    <basic>\r\n");

            // basic properties
            File fDocument = new File(job, "document.xml");
            Writer documentFile = null;
            try {
                documentFile = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(fDocument), "UTF-8"),
                        1024);
                documentFile.write(documentBuffer.toString());
                PutJob.writeProperties(documentFile, generationDate, sender);

                documentFile.write("    </basic>\r\n");
                documentFile.write("  </properties>\r\n");
                documentFile.write("</document>\r\n");
            } finally {
                if( null != documentFile ) {
                    try {
                        // フラッシュ等
                        documentFile.flush();
                        documentFile.close();
                    } catch( Exception e ) {
                    }
                }
            }
            
            // ディストリビューションデータ生成
            File fDistributionData = new File(job, "distribution-data.xml");
            Writer distDataFile = null;
            try {
                distDataFile = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(fDistributionData), "UTF-8"),
                        1024);
                StringBuffer distDatabuffer = new StringBuffer();

                distDatabuffer
                        .append(
                                "<?xml version='1.0' encoding='UTF-8' ?>\r\n")
                        .append("<distributionData>\r\n")
                        .append("  <destinationData>\r\n");
                // プロファイルID位置
                distDatabuffer.append("    <profile id=\"");
                String profileID = PutJob.UUID_ERRORREPORT_P;

                distDatabuffer.append(profileID).append("\">\r\n");

                // グループID位置
                distDatabuffer.append("      <group id=\"");
                String groupID = PutJob.UUID_ERRORREPORT_G;

                distDatabuffer.append(groupID).append("\">\r\n");

                // プロジェクトID位置
                distDatabuffer.append("        <project id=\"");
                String projectID = PutJob.UUID_ERRORREPORT_S;

                distDatabuffer.append(projectID).append("\">\r\n");

                distDataFile.write(distDatabuffer.toString());

                // 送信設定データを書き込む
                sender.writeSetting(distDataFile, data);
                distDataFile.write("        </project>\r\n");
                distDataFile.write("      </group>\r\n");
                distDataFile.write("    </profile>\r\n");
                distDataFile.write("  </destinationData>\r\n");

                distDatabuffer = new StringBuffer();

                distDatabuffer.append("  <userInputData>\r\n");

                distDataFile.write(distDatabuffer.toString());
                // ユーザ設定データを書き込む
                sender.writeUserInput(distDataFile, messages);
                distDataFile.write("  </userInputData>\r\n");
                distDataFile.write("</distributionData>\r\n");

            } finally {
                if( null != distDataFile ) {
                    try {
                        // フラッシュ等
                        distDataFile.flush();
                        distDataFile.close();
                    } catch( Exception e ) {
                    }
                }
            }
            
            // Flow.xml生成
            File fFlow = new File(job, "Flow.xml");
            Writer flowFile = null;
            try {
                flowFile = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(fFlow), "UTF-8"),
                        1024);
                flowFile.write("<?xml version='1.0' encoding='UTF-8'?>\r\n");
                flowFile.write("<flows>\r\n");
                flowFile.write("  <flow>\r\n");

                // 追加されたフローエントリ
                flowFile.write(sender.getFlowEntry());

                flowFile.write("    <startpoint>\r\n");

                // 追加された開始点情報
                flowFile.write(sender.getStartPoint());

                flowFile.write("    </startpoint>\r\n");
                flowFile.write("  </flow>\r\n");
                flowFile.write("</flows>\r\n");

            } finally {
                if( null != flowFile ) {
                    try {
                        // フラッシュ等
                        flowFile.flush();
                        flowFile.close();
                    } catch( Exception e ) {
                    }
                }
            }
            
            // ジョブ生成
            Job jobInfo = new Job(job.getCanonicalPath(),
                    "system");
            
            jobInfo.setGenerationDate(Calendar.getInstance());
            jobInfo.setTargetName("Error Report");
            jobInfo.setUserName("system");
            jobInfo.setMachineName("localhost");
            
            jobInfo.setTargetCount(0);
            jobInfo.setTargetSize(0);

            final Job JOB = jobInfo;
            // put job
            if( !PutJob.keepJobOnWork && !isUtility() ) {
                PutJob.jobController.putJob(JOB);
            }

        } catch( Exception e ) {
            throw new IOException();
        }
    }
    
    /**
     * 一時ディレクトリを作成して、作成したフルパスファイルを返す 。
     * 
     * @param dir
     *            スプールディレクトリ
     * @throws IOException
     *             生成に失敗した場合
     * @return 作業ディレクトリ
     */
    private static File createWorkDir(File dir) throws IOException {
        
        // スプールディレクトリ生成
        if( !dir.exists() ) {
            if( !dir.mkdirs() ) {
                throw new IOException();
            }
        }
        
        // TMPファイル取得
        File tmp = File.createTempFile("ntfy", "tmp", dir);
        
        File job = null;
        try {
            // ワークディレクトリは仮ファイル名+".d"
            job = new File(new StringBuffer().append(tmp.getCanonicalPath())
                    .append(".d").toString());
            
            if( !job.mkdir() ) {
                throw new IOException();
            }
        } finally {
            try {
                tmp.delete();
            } catch( Exception e1 ) {
                try {
                    tmp.deleteOnExit();
                } catch( Exception e2 ) {
                }
            }
        }
        
        return job;
    }
    
    /**
     * レポート文書をワークディレクトリに書き込みます。
     * 
     * @param workdir
     *            作業ディレクトリ
     * @param generationDate
     *            日付
     * @param content
     *            コンテンツ
     * @return 文書ファイル名
     * @throws IOException
     *             ファイルの生成に失敗した場合
     */
    private static String writeReportText(File workdir,
            Calendar generationDate, String content) throws IOException {
        
        // レポートファイル名生成
        FastDateFormat fmt = FastDateFormat.getInstance("yyyyMMdd'-'HHmmss");
        String secondTimeStamp = fmt.format(generationDate.getTime());
        String reportFileName = new StringBuffer()
                .append("ErrorReport").append(
                        secondTimeStamp).toString();
        
        // 実際にファイル生成
        String errorFileName = new StringBuffer().append(reportFileName)
                .append(".txt").toString();

        File fTxt = new File(workdir, errorFileName);
        
        Writer errorFile = null;
        try {
            errorFile = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(fTxt), "UTF-8"),
                    1024);
            // XMLエスケープされた内容をデコードして書き込む
            errorFile.write(XMLBinder.xmlDecode(content));
        } finally {
            if( null != errorFile ) {
                try {
                    errorFile.flush();
                    errorFile.close();
                } catch( Exception e ) {
                }
            }
            
        }
        return reportFileName;
        
    }
    
    /**
     * "document.xml"のプロパティエントリを書き込みます。
     * 
     * @param documentFile
     *            書き込み先
     * @param generationDate
     *            日付
     * @param sender
     *            セットアップデータを記述するNotificationSender実装クラスのインスタンス
     * @throws IOException
     *             エラー
     */
    private static void writeProperties(Writer documentFile,
            Calendar generationDate, NotificationSender sender)
            throws IOException {
        
        // プロパティのマップ
        Map propMap = new HashMap();
        
        // name
        propMap.put("name", "Error Report");
        
        // generationDate
        String format = "yyyyMMdd'T'HHmmss'Z'";
        FastDateFormat fmt = FastDateFormat.getInstance(format, TimeZone
                .getTimeZone("GMT"));
        propMap.put("generationDate", fmt.format(generationDate.getTime()));
        // application
        propMap.put("application", "system");
        // userName
        propMap.put("userName", "system");
        // pageCount
        propMap.put("pageCount", "0");
        // contentSize
        propMap.put("contentSize", "0");
        // profile/group/project
        propMap.put("profileId", UUID_ERRORREPORT_P);
        propMap.put("groupId", UUID_ERRORREPORT_G);
        propMap.put("projectId", UUID_ERRORREPORT_S);
        
        for( Iterator it = propMap.keySet().iterator(); it.hasNext(); ) {
            String key = (String) it.next();
            String value = (String) propMap.get(key);
            if( null != value ) {
                documentFile.write("      <property id=\"");
                documentFile.write(key);
                documentFile.write("\">\r\n");
                documentFile.write("        <value>");
                documentFile.write(value);
                documentFile.write("</value>\r\n");
                documentFile.write("      </property>\r\n");
            }
        }

        // 送信先ごとの追加分を書き込み
        sender.writeMetadata(documentFile);
    }
    
    /** ダミーUUID profile */
    private static final String UUID_ERRORREPORT_P = "00000000-0000-0000-0001-"
            + "000000000001";
    
    /** ダミーUUID group */
    private static final String UUID_ERRORREPORT_G = "00000000-0000-0000-0002-"
            + "000000000001";
    
    /** ダミーUUID project */
    private static final String UUID_ERRORREPORT_S = "00000000-0000-0000-0003-"
            + "000000000001";
}
