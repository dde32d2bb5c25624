/*
 * Turns a document handler's XML property file into an output file and attaches it to the handler
 * as a primary section. The XML can first pass through an XSL stylesheet, which is either uploaded
 * by the user or given as a path or stream. initialize must run first: it builds the Saxon factory
 * that getTransformer casts and uses, with external functions off and the stylesheet's URI and
 * entity lookups refused. execute derives a result name with reserved characters replaced, opens
 * the stylesheet, and picks a temp-area path not yet taken while holding a mutex named after the
 * result. It then calls transform, which either runs the stylesheet into a UTF-8 intermediate file
 * or, with no stylesheet, copies the input; both routes end by re-encoding into the requested
 * charset, UTF-8 by default. Most failures go through LogHandler.failed, and transform deletes a
 * partly written output file.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.transcoder;

import com.icl.saxon.FeatureKeys;
import com.icl.saxon.TransformerFactoryImpl;
import com.icl.saxon.expr.XPathException;
import com.icl.saxon.style.StyleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import jp.co.velralio.xgp.common.pal.XGPEncoding;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.DataStorage;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlTranscoder implements FilterPluginInterface {

	/**
	 * Builds temp file names from the current time in milliseconds, an underscore and a four-digit
	 * counter, such as <millis>_0042; because the counter wraps every 10000 calls, a repeat needs
	 * the same millisecond and a counter gap that is a multiple of 10000.
	 */
	private static class UniqueFileUtil {
		/**
		 * Shared by every instance and every job; it is read and incremented only inside the
		 * synchronized formatCounter.
		 */
		private static int counter;
		private static String createUniqueFileName() {
			return new StringBuffer(String.valueOf(System.currentTimeMillis())).append("_").append(formatCounter()).toString();
		}
		
		/**
		 * Synchronized on the class, so concurrent jobs never see the same increment. Example:
		 * counter 41 becomes 42, which gives "42" and is padded to "0042".
		 */
		private static synchronized String formatCounter() {
			String cnt = String.valueOf(++counter % 10000);
			while (cnt.length() < 4) {
				cnt = new StringBuffer("0").append(cnt).toString();
			}
			return cnt;
		}
	}
	
	// The stylesheet (uploaded by a user) reads no other file: no document(), xsl:include/import or external entity.
	private static class NoExternalAccess implements URIResolver, EntityResolver {
		/**
		 * A null return would let the processor resolve href itself, so throwing is what blocks
		 * xsl:include, xsl:import and document() calls.
		 */
		public Source resolve(String href, String base) throws TransformerException {
			throw new TransformerException(new StringBuffer("External access refused: ").append(href).toString());
		}

		/**
		 * A null return would let the parser open systemId on its own, so throwing stops DTD and
		 * entity loading while the stylesheet is parsed; getTransformer installs this on the style
		 * parser.
		 */
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
			throw new SAXException(new StringBuffer("External access refused: ").append(systemId).toString());
		}
	}
	
	/**
	 * Set only by initialize. getTransformer casts it to Saxon's implementation, so running
	 * execute with a stylesheet needs initialize to have run.
	 */
	private TransformerFactory factory = null;
	
	public String getPluginID() {
		return new StringBuffer("@")
		.append(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1)).toString();
	}

	/**
	 * Gives empty text whatever parameters are passed.
	 */
	public String getConfirmationText(Map paramValues, int priority, int jobPosition,
			Subject subject, String locale) throws PluginException {
		return "";
	}

	public void backup(String fullpath) throws PluginException {
	}

	/**
	 * Only mode 0 is accepted. A normal return carries instruction 1 and tracking data that echoes
	 * first_page, fileName and encoding. Any PluginException is rethrown with the same echo
	 * attached as plugin_parameter.
	 */
	public ProcessResult execute(DocumentHandler handler, Map params,
			Subject subject, int mode) throws PluginException {
		String jobId = null;
		// Without a handler, jobId stays null; it only tags log entries.
		if (null != handler) {
			jobId = handler.getPropertyByString("basic", "jobId");
		}
		try {
			if (0 != mode) {
				LogHandler.failed(
						53080004,
						ExceptionType.INAPPROPRIATE_MODE,
						"XmlTranscoder",
						"execute",
						new StringBuffer("mode [").append(mode)
								.append("] is not NORMAL mode, is not supported!")
								.toString(), jobId);
			}

			// get style file input stream
			InputStream is = null;

			// result file list to handle
			List files = new LinkedList();
			
			// The name is fixed before anything else because both the output path and the section
			// name are derived from it.
			String orgName = getFileName(handler, params, jobId);

			try {
				is = getInputStream(params, "xsl_src", true, jobId);

				// get result out file path
				String outPath = getOutPath(handler, orgName, jobId);

				// get Transformer
				Transformer trans = null;
				// With no stylesheet, trans stays null and transform falls back to a plain copy
				// with encoding conversion.
				if (null != is) {
					trans = getTransformer(is, jobId);
				}

				// get target property
				Object target = params.get("target");

				// transform to store result file in system temp area
				try {
					// Only a missing, empty or "documentProperty" target produces output; any
					// other value leaves files empty, so nothing is added to the handler.
					if (target == null || "".equals(target)
							|| "documentProperty".equals(target)) {
						// The returned value is treated as a file path: it is logged as the target
						// file path and opened by transform.
						String contentXML = handler.toXmlProperties();
						LogHandler.writeDebugLog(
								"XmlTranscoder",
								"execute",
								new StringBuffer("target file path is ").append(
										contentXML).toString(), jobId);
						String tmpPath = outPath;
						// The mutex is keyed by the result name and covers both the existence
						// check in getUniqueFilePath and the file creation in transform, so two
						// jobs with the same name cannot both pick the same free path.
						MutexManager.Mutex mutex = MutexManager.getInstance()
								.createMutex(orgName);
						try {
							mutex.acquire();

							tmpPath = getUniqueFilePath(outPath, jobId);

							// An empty property file path means no output and no section.
							if (null != contentXML && !"".equals(contentXML)) {
								transform(trans, contentXML, tmpPath, jobId,
										(String) params.get("encoding"));
								files.add(tmpPath);
							}
						} catch (InterruptedException ex) {
							LogHandler.failed(53080005,
									ExceptionType.UNKNOWN_ERROR,
									"XmlTranscoder", "execute", ex.toString(),
									jobId);
						} finally {
							// Released in finally so that a failed transform does not keep the
							// name locked for later jobs.
							mutex.release();
						}
					}
				} catch (IOException ex) {
					LogHandler.failed(53080005,
							ExceptionType.UNEXPECTED_EXCEPTION,
							"XmlTranscoder", "execute", ex.toString(), jobId);
				}
			} finally {
				// Closes the stylesheet stream whatever its source, including a stream handed in
				// by another plugin through params.
				IOUtils.closeQuietly(is);
			}

			// Insert the result file to DH.
			try {
				// Only a case-insensitive "true" counts. Then each result is inserted at positions
				// 1, 2, … ahead of the existing sections; otherwise results are appended. The file
				// is moved into the handler rather than copied.
				boolean is_firstPage = "true".equalsIgnoreCase((String) params
						.get("first_page"));
				for (int index = 0; index < files.size(); index++) {
					String file = (String) files.get(index);
					// Built from orgName, not the unique path, so "report.xml" becomes the name
					// "report" even when the file was written as report_1.xml.
					String fixedName = getRealFileNameFromResultPath(orgName);
					LogHandler.writeDebugLog("XmlTranscoder", "execute",
							new StringBuffer("fixedName: ").append(fixedName)
									.toString(), jobId);
					Map auxInfo = new HashMap(3);
					auxInfo.put("name", fixedName);
					auxInfo.put("fixedName", fixedName);
					auxInfo.put("processedByXmlTransformer", "true");
					if (is_firstPage) {
						handler.insertSection(file, index + 1,
								DhConsts.PRIMARY, auxInfo,
								DhConsts.COPY_MODE_MOVE);

					} else {
						handler.addSection(file, DhConsts.PRIMARY, auxInfo,
								DhConsts.COPY_MODE_MOVE);
					}
				}
			} catch (DhException ex) {
				LogHandler.failed(53080009,
						ExceptionType.FAILED_TO_PROCESS_DATA, "XmlTranscoder",
						"execute", new StringBuffer(
								"Add result to DH failed. ").append(ex.toString())
								.toString(), jobId);
			} catch (IOException ex) {
				LogHandler.failed(53080009,
						ExceptionType.FAILED_TO_PROCESS_DATA, "XmlTranscoder",
						"execute", new StringBuffer(
								"IO error when add result to DH. ").append(
								ex.toString()).toString(), jobId);
			}

		} catch (PluginException ex) {
			// The parameter echo lets whoever catches the exception see the settings the job ran
			// with.
			final String PARAMETER = "plugin_parameter";
			Map exInfo = new HashMap(2);
			exInfo.put(PARAMETER, formOutputParam(params));
			ex.setAdditionalInfo(exInfo);
			throw ex;
		}
		ExecuteResult result = new ExecuteResult();
		final int instruction = 1;
		result.setInstruction(instruction);
		Map resultParam = new HashMap(2);
		final String RESULT_PARAM = "plugin_parameter";
		resultParam.put(RESULT_PARAM, formOutputParam(params));
		result.setTrackingData(resultParam);
		return result;
	}

	/**
	 * The mode argument is ignored and true is always returned. Saxon's Ælfred SAX driver is set
	 * as the parser for both stylesheets and source documents.
	 */
	public boolean initialize(int mode) throws PluginException {
		TransformerFactoryImpl factoryImpl = new TransformerFactoryImpl();
		factoryImpl.setAttribute("http://icl.com/saxon/feature/styleParserClass","com.icl.saxon.aelfred.SAXDriver");
		factoryImpl.setAttribute("http://icl.com/saxon/feature/sourceParserClass","com.icl.saxon.aelfred.SAXDriver");
		// Stops stylesheets from calling Java extension functions.
		factoryImpl.setAttribute(FeatureKeys.ALLOW_EXTERNAL_FUNCTIONS, Boolean.FALSE);
		factoryImpl.setURIResolver(new NoExternalAccess());
		this.factory = factoryImpl;
		return true;
	}

	public void loadFailOverData(String arg0) throws PluginException {
	}

	public void restore(String fullpath) throws PluginException {
	}

	public void storeFailOverData(String arg0) throws PluginException {
	}

	public EventResult uiEvent(String operation,String target, String value, Map params,
			Map userData, Subject subject, String locale) throws PluginException {
		final String EVENT_ID = "XmlTranscoderService_setting";
		UIEventResult result = new UIEventResult();
		result.setIsSuccess(true);
		// Any other operation gets the success result untouched.
		if (!EVENT_ID.equals(operation)) {
			return result;
		}
		try {
			// Loading by name leaves no compile-time reference to the class. It must be on the
			// classpath, implement XmlTranscoderNotEmbeddedIF and have an accessible no-argument
			// constructor; any failure here is caught below and reported.
			Class role = Class.forName("jp.co.velralio.xgp.sdip.plugin.filter.transcoder.notembedded.XmlTranscoderNotEmbedded");
			XmlTranscoderNotEmbeddedIF ra = (XmlTranscoderNotEmbeddedIF)role.newInstance();
			result = ra.doUiEvent(result,target,value,params);
		} catch (Exception ex) {
			LogHandler.failed(53080005, ExceptionType.FATAL_ERROR, 
				"XmlTranscoder", "uiEvent", "Couldn't find refrected doUiEvent function", null);
		}
       return result;
	}

	// There are three ways to get file input stream: -
	// 1. From external style file upload by user (only for xsl_src),
	// parameter name: uploadedFiles
	// parameter value: list whose first entry is the Storage ID
	// 2. From external style file on file system,
	// parameter name: given name
	// parameter value: full path of style file
	// 3. From style file content passed in by other plugin,
	// parameter name: given name
	// parameter value: Style file content stream
	private InputStream getInputStream(Map param, String pname,
			boolean hasDefault, String jobId) throws PluginException {
		// 1. is it an external style by user?
		// External xsl style file may not be uploaded in some case.
		if ("xsl_src".equals(pname)) {
			// A missing, null or blank id returns null, which means no stylesheet; execute then
			// copies the XML, changing only its encoding.
			if (!param.containsKey("uploadedFiles")) {
				LogHandler.writeInfoLog("XmlTranscoder", "getInputStream",
						"XSL file id parameter does not exist", jobId);
				return null;
			} else {
				Object xslFileId = param.get("uploadedFiles");
				if (xslFileId == null) {
					LogHandler.writeInfoLog("XmlTranscoder", "getInputStream",
							"XSL file id is null", jobId);
					return null;
				}
				try {
					// Expects a List whose first element is a String id. An empty list or a value
					// of another type throws and is caught by the Throwable handler.
					String xslFId = (String) ((List) xslFileId).get(0);
					LogHandler.writeDebugLog("XmlTranscoder", "getInputStream",
							new StringBuffer("XSL file id is: ").append(xslFId)
									.toString(), jobId);
					if (StringUtils.isBlank(xslFId)) {
						LogHandler
								.writeInfoLog("XmlTranscoder",
										"getInputStream",
										"XSL file id is blank", jobId);
						return null;
					}
					// The caller owns this stream; execute closes it after building the
					// transformer.
					return DataStorage.getDataByID(xslFId);
				} catch (FileNotFoundException fe) {
					LogHandler.failed(53080001,
							ExceptionType.INVALID_PARAMETER, "XmlTranscoder",
							"getInputStream", new StringBuffer(fe.toString())
									.append(" | ")
									.append("XSL file not found.").toString(),
							jobId);
				} catch (Throwable e) {
					LogHandler.failed(53080001, ExceptionType.UNKNOWN_ERROR,
							"XmlTranscoder", "getInputStream",
							new StringBuffer(e.toString()).append(" | ")
									.append("XSL file not found.").toString(),
							jobId);
				}
			}
		}

		// 2/3. get from file path or file content
		Object content = param.get(pname);
		// With hasDefault set, a missing value simply means no stylesheet; execute always passes
		// true.
		if (null == content) {
			// no additional XSL style
			if (hasDefault) {
				return null;
			}
			// xsl style is expected
			LogHandler.failed(53080004, ExceptionType.INVALID_PARAMETER,
					"XmlTranscoder", "getInputStream",
					new StringBuffer(pname).append(" can't be empty.")
							.toString(), jobId);
		}
		// from style file path
		if (content instanceof String) {
			try {
				// A String value is taken as a file system path. The caller owns and closes the
				// opened stream.
				return new FileInputStream((String) content);
			} catch (FileNotFoundException ex) {
				// A missing file is logged only at info level and ends in the null return below.
				LogHandler.writeInfoLog(
						"XmlTranscoder",
						"getInputStream",
						new StringBuffer(ex.toString()).append(" | ")
								.append("not found: ").append(content)
								.toString(), 53080001, jobId);
			}
		} else if (content instanceof InputStream) {
			// from style file content
			return (InputStream) content;
		} else {
			// Any value that is neither a path nor a stream is rejected as an invalid parameter.
			LogHandler.failed(53080004,
					ExceptionType.INVALID_PARAMETER,
					"XmlTranscoder",
					"getInputStream",
					new StringBuffer("Incorrect value of ").append(pname)
							.append(": ").append(content).toString(), jobId);
		}
		return null;
	}

	/**
	 * Compiles the stylesheet from the stream. On any failure it logs, and the result is null.
	 */
	private Transformer getTransformer(InputStream is, String jobId)
			throws PluginException {
		Transformer transformer = null;
		try {
			// Reaching the style parser needs Saxon's own factory class, so the factory from
			// initialize is required here.
			XMLReader styleParser = ((TransformerFactoryImpl) factory).getStyleParser();
			// The factory's URIResolver covers include, import and document(), but entities in the
			// stylesheet file itself are read by this XMLReader, so it needs its own refusing
			// resolver.
			styleParser.setEntityResolver(new NoExternalAccess());
			transformer = factory.newTransformer(new SAXSource(styleParser, new InputSource(is)));
		} catch (TransformerConfigurationException e) {
			LogHandler.failed(53080002,
					ExceptionType.FAILED_TO_PROCESS_DATA, "XmlTranscoder",
					"getTransformer", new StringBuffer(
							"Error in create transformer. ").append(
							e.toString()).toString(), jobId);
		} catch (Throwable e) {
			LogHandler.failed(53080002,
					ExceptionType.FAILED_TO_PROCESS_DATA, "XmlTranscoder",
					"getTransformer", new StringBuffer(
							"Error in create transformer. ").append(
							e.toString()).toString(), jobId);
		}
		return transformer;
	}

	/**
	 * Writes inPath to outPath in the given encoding, through the stylesheet when one is present.
	 * On any error the partial outPath is removed.
	 */
	private void transform(Transformer transformer, String inPath,
			String outPath, String jobId, String encoding)
			throws PluginException {
		if (encoding == null || "".equals(encoding)) {
			encoding = "UTF-8";
		}
		FileOutputStream fos = null;
		FileInputStream fis = null;
		boolean err = false;
		try {

			fis = new FileInputStream(inPath);

			if (null != transformer) {
				transformWithEnc(transformer, fis, outPath, encoding);
			} else {
				// Without a stylesheet, the input file itself is rewritten so its declaration
				// names the target encoding, for example Shift_JIS. The copy below then decodes it
				// as UTF-8 and encodes it in that charset.
				if (!"UTF-8".equalsIgnoreCase(encoding)) {
					updateEnc4Xml(encoding, "UTF-8", inPath);
				}
				fos = new FileOutputStream(outPath);
				IOUtils.copy(new InputStreamReader(fis, "UTF-8"), fos, encoding);
			}

		} catch (TransformerException ex) {
			err = true;
			// The wrapped cause picks the error code: StyleException gives 53080008,
			// XPathException gives 53080007, and anything else gives 53080002.
			if (ex.getException() instanceof StyleException) {
				LogHandler.failed(53080008,
						ExceptionType.FAILED_TO_PROCESS_DATA,
						"XmlTranscoder", "transform", new StringBuffer(
								"SAX excption. ").append(ex.toString())
								.toString(), jobId);
			} else if (ex.getException() instanceof XPathException) {
				LogHandler.failed(53080007,
						ExceptionType.FAILED_TO_PROCESS_DATA,
						"XmlTranscoder", "transform", new StringBuffer(
								"XPath excption. ").append(ex.toString())
								.toString(), jobId);
			} else {
				LogHandler.failed(53080002,
						ExceptionType.FAILED_TO_PROCESS_DATA,
						"XmlTranscoder", "transform", ex.toString(), jobId);
			}
		} catch (FileNotFoundException ex) {
			// Must come before the IOException catch because FileNotFoundException is a subclass
			// of it.
			err = true;
			LogHandler.failed(53080010,
					ExceptionType.FAILED_TO_PROCESS_DATA, "XmlTranscoder",
					"transform", ex.toString(), jobId);
		} catch (IOException ex) {
			err = true;
			LogHandler.failed(53080005,
					ExceptionType.FAILED_TO_PROCESS_DATA, "XmlTranscoder",
					"transform", new StringBuffer(ex.toString())
							.append(" ").append("Result file: ").append(
									outPath).toString(), jobId);
		} catch (Throwable th) {
			err = true;
			LogHandler.failed(53080005,
					ExceptionType.FAILED_TO_PROCESS_DATA, "XmlTranscoder",
					"transform", new StringBuffer("Unknown error. ").append(
							th.toString()).toString(), jobId);
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
			// The streams are closed first, so the partly written file is no longer held open when
			// it is deleted.
			if (err && new File(outPath).exists()) {
				try {
					new File(outPath).delete();
				} catch (Throwable th) {
					// bury error
				}
			}
		}

	}

	/**
	 * Transforms into a UTF-8 temp file beside outPath, fixes its XML declaration if needed, and
	 * then copies it into outPath in the target encoding; the temp file is removed in every case.
	 */
	private void transformWithEnc(Transformer transformer, InputStream fis,
			String outPath, String encoding) throws Exception {
		FileOutputStream fos = null;
		FileOutputStream fos2 = null;
		InputStreamReader fis2 = null;
		// The temp file sits in the same directory as outPath, under a name from UniqueFileUtil.
		String tmpPath = new StringBuffer(new File(outPath).getParent())
				.append("/").append(UniqueFileUtil.createUniqueFileName())
				.append(".xml").toString();
		// setOutputProperty overrides the stylesheet's xsl:output settings, so the intermediate
		// file is always UTF-8 whatever encoding the stylesheet declares. The method and
		// omit-xml-declaration values still come from the stylesheet.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty("{http://icl.com/saxon}character-representation", "native;decimal");
		transformer.setOutputProperty("{http://icl.com/saxon}omit-meta-tag", "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		try {

			fos = new FileOutputStream(tmpPath);
			transformer.transform(new StreamSource(fis), new StreamResult(fos));
			// Closed here so every byte is flushed before the file is reread or rewritten below.
			IOUtils.closeQuietly(fos);

			// The declaration is rewritten only when XML output carries one and the target is not
			// UTF-8. A method value of null compares unequal, so that case skips the rewrite.
			if ("xml".equalsIgnoreCase(transformer
					.getOutputProperty(OutputKeys.METHOD))
					&& !"UTF-8".equalsIgnoreCase(encoding)
					&& !"yes".equalsIgnoreCase(transformer
							.getOutputProperty(OutputKeys.OMIT_XML_DECLARATION))) {
				updateEnc4Xml(encoding, "UTF-8", tmpPath);
			}

			// Re-encodes the UTF-8 temp file into the requested charset at the final path.
			fos2 = new FileOutputStream(outPath);
			fis2 = new InputStreamReader(new FileInputStream(tmpPath), "UTF-8");
			IOUtils.copy(fis2, fos2, encoding);

		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fis2);
			IOUtils.closeQuietly(fos2);
			try {
				if (new File(tmpPath).exists()) {
					new File(tmpPath).delete();
				}
			} catch (Throwable th) {
				// bury error
			}
		}

	}

	/**
	 * Returns outPath when it is free; otherwise it adds _1, _2, … before the extension until a
	 * name is not taken. Example: when report.xml and report_1.xml exist, the result is
	 * report_2.xml.
	 */
	private String getUniqueFilePath(String outPath, String jobId) {
		LogHandler.writeDebugLog("XmlTranscoder", "getUniqueFilePath",
				new StringBuffer("original file path: ").append(outPath)
						.toString(), jobId);
		File file = new File(outPath);
		if (!file.exists()) {
			return outPath;
		}
		// The dot is searched only in the file name, so dots in directory names do not count;
		// "/tmp/a.b/report" becomes "/tmp/a.b/report_1".
		int index = file.getName().lastIndexOf('.');
		String basePath = null;
		String ext = null;
		if (index > -1) {
			basePath = outPath.substring(0, outPath.length()
					- (file.getName().length() - index));
			ext = outPath.substring(basePath.length());
		} else {
			basePath = outPath;
			ext = "";
		}

		int count = 0;
		do {
			file = new File(new StringBuffer(basePath).append("_")
					.append(++count).append(ext).toString());
		} while (file.exists());

		String out = new StringBuffer(basePath).append("_").append(count)
				.append(ext).toString();
		LogHandler.writeDebugLog("XmlTranscoder", "getUniqueFilePath",
				new StringBuffer("unique file path: ").append(out).toString(),
				jobId);
		return out;
	}

	/**
	 * Joins the handler's temp area, or the current directory when there is none, with the name,
	 * making sure one "/" separates them.
	 */
	private String getOutPath(DocumentHandler handler, String orgName,
			String jobId) {
		String outPath = handler.getTempAreaPath();
		if (null == outPath) {
			// An absolute path for "." ends in "/.", so the result looks like "/work/./name"; it
			// still resolves to the current directory.
			outPath = new File(".").getAbsolutePath();
		}
		if (!outPath.endsWith("/")) {
			outPath = new StringBuffer(outPath).append("/").toString();
		}
		LogHandler.writeDebugLog(
				"XmlTranscoder",
				"getOutPath",
				new StringBuffer("output path: ").append(outPath).append(
						orgName).toString(), jobId);
		return new StringBuffer(outPath).append(orgName).toString();

	}

	/**
	 * Takes the fileName parameter, falls back to the handler's basic name, and then falls back to
	 * a yyyyMMddHHmmss timestamp.
	 */
	private String getFileName(DocumentHandler handler, Map params,
			String jobId) {
		String orgFilePath = (String) params.get("fileName");
		LogHandler.writeDebugLog("XmlTranscoder", "getFileName",
				new StringBuffer("configured convert result file name: ")
						.append(orgFilePath).toString(), jobId);
		if (null == orgFilePath || "".equals(orgFilePath.trim())) {
			orgFilePath = handler
					.getPropertyByString("basic", "name");
			LogHandler.writeDebugLog("XmlTranscoder", "getFileName",
					new StringBuffer("basic name in DH: ").append(
							orgFilePath).toString(), jobId);
			// if still no name, using current date as file name
			if (orgFilePath == null || "".equals(orgFilePath.trim())) {
				FastDateFormat formatter = FastDateFormat
						.getInstance("yyyyMMddHHmmss");
				orgFilePath = formatter.format(new Date());
			}
		}
		// Each of \ / : * ? " < > | becomes "_", so "a/b:c" turns into "a_b_c".
		orgFilePath = replaceUnavailableChars(orgFilePath, "\\/:*?\"<>|", "_");
		// A trailing or leading dot is replaced with "_": "report." becomes "report_", ".hidden"
		// becomes "_hidden", and "." alone becomes "_".
		if (orgFilePath.endsWith(".")) {
			orgFilePath = new StringBuffer(orgFilePath.substring(0, orgFilePath
					.length() - 1)).append("_").toString();
		}
		if (orgFilePath.startsWith(".")) {
			orgFilePath = new StringBuffer("_").append(
					orgFilePath.substring(1, orgFilePath.length()))
					.toString();
		}
		LogHandler.writeDebugLog("XmlTranscoder", "getFileName",
				new StringBuffer("real convert result file name: ").append(
						orgFilePath).toString(), jobId);
		return orgFilePath;
	}

	/**
	 * Cuts at the last dot, so "a.b.xml" gives "a.b". A name without a dot, or a blank or null
	 * one, is returned unchanged.
	 */
	private String getRealFileNameFromResultPath(final String filePath) {
		if (StringUtils.isNotBlank(filePath)) {

			if (filePath.indexOf(".") == -1) {

				return filePath;

			}

			return filePath.substring(0, filePath.lastIndexOf("."));

		}

		return filePath;
	}

	public void initializeSettings() throws PluginException {
	}

	public void recovery() throws PluginException {
	}

	public void shutdown() {
	}

	/**
	 * Replaces every character of strMask in orgName with the first character of replace.
	 */
	private static String replaceUnavailableChars(String orgName, String strMask, String replace)
    {
        String replaceStr = replace.substring(0, 1); 
        if (0 == replaceStr.length())
        {
        	replaceStr = "_";
        }
        StringBuffer newName = new StringBuffer(orgName);
        int len = strMask.length();
        for (int i = 0; i < len; i++)
        {
        	char mask = strMask.charAt(i);
        	// Positions are searched in the unchanged orgName. Because each replacement is one
        	// character long, they stay valid in newName.
        	for (int pos = orgName.indexOf(mask); pos != -1; pos = orgName.indexOf(mask, pos+1))
        	{
        		newName.replace(pos, pos+1, replaceStr);
        	}
        }
        return newName.toString();
    }

	/**
	 * Rewrites the file at path in place, reading it as outEnc, setting its declared encoding to
	 * the charset XGPEncoding gives for inEnc, and writing it back in outEnc with indentation.
	 */
	private void updateEnc4Xml(String inEnc, String outEnc, String path)
			throws Exception {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		KXmlParser parser = new KXmlParser();
		try {

			fis = new FileInputStream(path);
			// Both callers pass "UTF-8", so the file is always read as UTF-8.
			parser.setInput(fis, outEnc);
			Document doc = new Document();
			doc.parse(parser);
			doc.setEncoding(XGPEncoding.getCharset(inEnc));
			KXmlSerializer enc = new KXmlSerializer();
			enc.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			// Opening this stream truncates the same file. That only works because doc.parse has
			// already read the whole document; opening it any earlier would destroy the input.
			fos = new FileOutputStream(path);
			enc.setOutput(fos, outEnc);
			doc.write(enc);
		} finally {
			IOUtils.closeQuietly(fis);
			IOUtils.closeQuietly(fos);
		}
	}
	
	/**
	 * Copies just the three settings echoed back to the platform; a key missing in src is stored
	 * as null.
	 */
	private Map formOutputParam(Map src) {
		Map param = new HashMap(4);
		param.put("first_page", src.get("first_page"));
		param.put("fileName", src.get("fileName"));
		param.put("encoding", src.get("encoding"));
		return param;
	}
}
