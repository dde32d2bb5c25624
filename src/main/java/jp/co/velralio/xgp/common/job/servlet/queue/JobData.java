/*
 * Gives access to the primary document files of one job: their MIME types, one page's raw bytes,
 * or all pages as a ZIP. The Job is fetched from the JobController on first use, and the file list
 * is read from document.xml in the job's directory; both are cached in this instance. Pages are
 * numbered from 1 in the public methods. Lookup failures become null results or
 * FileNotFoundException, depending on the method.
 */
package jp.co.velralio.xgp.common.job.servlet.queue;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.velralio.xgp.common.job.Job;
import jp.co.velralio.xgp.common.job.JobController;
import jp.co.velralio.xgp.common.util.InstanceProvider;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * ローカルサーバーのJOBデータへのアクセスを提供します。
 */
public class JobData {

  // MIMEマップ
  private static final HashMap contentTypes;

  static {
    // Keys include the leading dot and are case-sensitive, so "scan.TIF" finds no entry and falls
    // back to application/octet-stream.
    contentTypes = new HashMap();
    contentTypes.put(".jpg", "image/jpeg");
    contentTypes.put(".jpeg", "image/jpeg");
    contentTypes.put(".tif", "image/tiff");
    contentTypes.put(".tiff", "image/tiff");
    contentTypes.put(".bmp", "image/bmp");
    contentTypes.put(".gif", "image/gif");
    contentTypes.put(".png", "image/png");
    contentTypes.put(".pnz", "image/png");
  }

	private JobController jobController = (JobController) InstanceProvider.getInstance("JobController");
  
  /**
   * The job ID is fixed at construction; job and filePaths are filled on demand and then reused.
   */
  private String jobId = null;
  private Job job = null;
	private ArrayList filePaths = null;
  
  public JobData(String jobId) {
    this.jobId = jobId;
  }

  /**
   * JOBデータを取得します。
*
** @return Job キュー情報。取得に失敗した場合はnull。
   */
  private Job loadJob() {
    // Only a successful load is cached; a failed one leaves null, so the next call tries again.
    if (null!=this.job) return this.job;
    try {
      this.job = this.jobController.getJob(this.jobId);
    } catch (Exception e) {
      this.job = null;
    }
    return this.job;
  }

  /**
   * 内容マイムタイプを取得します。
*
** @param idx ジョブがマルチページの場合のページ。
   * @return 内容マイムタイプ。取得に失敗した場合はnull。
   */
  public String getContentType(int idx) {
    try {
      Job job = loadJob();
      // Page 1 is list index 0; an out-of-range page or a null list throws and yields null.
      String filepath = (String) getFilePaths(job).get(idx-1);
      if (null==filepath) return null;
      File file = new File(filepath);
      String filename = file.getName();
      String ext = null;
      int pos = filename.lastIndexOf('.');
      // pos > 0 skips names that start with a dot, so ".png" gets no extension.
      if (0 < pos) {
        ext = (String) contentTypes.get(filename.substring(pos));
      }
      if (null!=ext) return ext;
      return "application/octet-stream";
    } catch (Exception e) {
      return null;
    }
  }
      
  /**
   * ドキュメントファイルの名前を取得します。
*
** @param page コンテンツのページを1とした指定値。
   * @return ドキュメントファイル名。但し、該当するページが存在しない場合はnull。
   */
  public String getLastFileName(int page) {
    String filenm = null;
    try {
      // Reads only the cache, so it returns null unless getContentType, writeFile or archive has
      // already built the list.
      filenm = (String) this.filePaths.get(page - 1);
    } catch (Exception e) {
    }
    return filenm;
  }

	/**
	 * ドキュメントファイルのパスをすべて取得します。
*
	 */
	private ArrayList getFilePaths(Job job) {
		// A null or failed result is stored as null, so the next call parses again; only a
		// successful list is reused.
		if (null != this.filePaths)	return this.filePaths;
		ArrayList recfiles = new ArrayList();
		try {
			String path = job.getPath();
			if (null == path) return null;
			File file = new File(path, "document.xml");
			BufferedReader bf = null;
			try { bf = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 4096);
				XmlPullParser xpp = new KXmlParser();
				xpp.setInput(bf);
				String ename, atype;
				int evt = xpp.getEventType();
				// Parsing starts from the current event and collects the path of every rendition
				// whose type is primary, in document order; it stops at the first closing content
				// tag or the document end.
				do {
					switch (evt) {
					case XmlPullParser.START_TAG:
						ename = xpp.getName();
						if (ename.equalsIgnoreCase("rendition")) {
							// rendition
							atype = xpp.getAttributeValue(null, "type")
									.trim();
							if (atype.equalsIgnoreCase("primary")) {
								atype = xpp.getAttributeValue(null, "path")
										.trim();
								File inpath = new File(atype);
								// Relative paths are resolved against the job directory and made
								// canonical; absolute paths are kept as written.
								if (!inpath.isAbsolute()) {
									inpath = new File(path, atype);
									atype = inpath.getCanonicalPath();
								}
								recfiles.add(atype);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						ename = xpp.getName();
						if (ename.equalsIgnoreCase("content")) {
							// content終了
							evt = XmlPullParser.END_DOCUMENT;
						}
						break;
					}
				} while ((evt != XmlPullParser.END_DOCUMENT)

						&& ((evt = xpp.next()) != XmlPullParser.END_DOCUMENT));

			} finally {
				if (null != bf) {
					bf.close();
				}
			}
		} catch (Exception e) {
			// A missing type or path attribute, an unreadable file or bad XML all end here and
			// give a null list.
			recfiles = null;
		}
		this.filePaths = recfiles;
		return recfiles;
	}

	/**
	 * ジョブファイルを書き込みます。
	 *
	 * @param dataOut データの書き込み先。
	 * @param page コンテンツのページを1とした指定値。
	 * @throws FileNotFoundException キュー情報へのアクセスに失敗した場合、またはファイルの読み込みに失敗した場合に発生する例外。
	 */
	public void writeFile(OutputStream dataOut, int page) throws FileNotFoundException {
		try {
			Job job = loadJob();
			String file = (String) getFilePaths(job).get(page - 1);
			// Copies in 4096-byte chunks until read returns -1.
			byte[] buffer = new byte[4096];
			FileInputStream fin = null;

			try {
				fin = new FileInputStream(file);
				int read = 0;
				while (0 < (read = fin.read(buffer))) {
					dataOut.write(buffer, 0, read);
				}
			} finally {
				if (null != fin) {
					fin.close();
				}
			}
		} catch (Exception e) {
			// Any failure, including a page outside the list, is reported as
			// FileNotFoundException.
			throw new FileNotFoundException();
		}
	}

	/**
	 * ジョブファイルをアーカイブします。
*
	 * @param dataOut データの書き込み先。
   * @throws FileNotFoundException キュー情報へのアクセスに失敗した場合、またはアーカイブに失敗した場合に発生する例外。
   */
	public void archive(OutputStream dataOut)
			throws FileNotFoundException {
		try {
			ZipOutputStream zip = null;

			try {
				zip = new ZipOutputStream(dataOut);
				archive("", zip);
			} finally {
				if (null != zip) {
					// Closing finishes the ZIP and closes dataOut as well.
					zip.close();
				}
			}
		} catch (Exception e) {
			throw new FileNotFoundException();
		}
	}

	/**
	 * ジョブファイルをアーカイブします。
	 *
	 * @param pfx エントリ名の接頭辞。
	 * @param zip データの書き込み先。
   * @throws FileNotFoundException キュー情報へのアクセスに失敗した場合、またはアーカイブに失敗した場合に発生する例外。
   */
	public void archive(String pfx, ZipOutputStream zip)
			throws FileNotFoundException {
		try {
			// Unlike archive(OutputStream), this leaves the stream open, so a caller can add
			// entries from several jobs under different prefixes.
			ArrayList files = getFilePaths(loadJob());
			for (int idx = 0; idx < files.size(); idx++) {
				File file = new File((String) files.get(idx));
				String ext = "";
				int pos = file.getName().lastIndexOf('.');
				if (0 < pos)
					ext = file.getName().substring(pos);
				// Entries are named prefix, four-digit page number, then the original extension:
				// the third file "scan.tif" with prefix "job/" becomes "job/0003.tif".
				String s = "0000" + (idx + 1);
				s = s.substring(s.length() - 4);
				zip.putNextEntry(new ZipEntry(pfx + s + ext));

				byte[] buffer = new byte[4096];
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(new FileInputStream(file));

					int read = 0;
					while ((read = bis.read(buffer)) != -1) {
						zip.write(buffer, 0, read);
					}

				} finally {
					if (null != bis) {
						bis.close();
					}
				}

				// Each entry is closed before the next is opened, so every file's data stays
				// within its own entry.
				zip.closeEntry();
			}

		} catch (Exception e) {
			throw new FileNotFoundException();
		}
	}

}
