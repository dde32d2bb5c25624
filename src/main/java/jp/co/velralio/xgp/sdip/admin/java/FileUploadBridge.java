/*
 * Parses a multipart request with Commons FileUpload and keeps two form fields for the caller:
 * SERVICE as a string and XML as an input stream. File parts are written into the filepath
 * directory under their base name only. The calls must run in order: setFilePath, then getFile,
 * then getService and getInputStream. The results live in instance fields that each getFile call
 * can overwrite.
 */
package jp.co.velralio.xgp.sdip.admin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class FileUploadBridge extends HttpServlet
{
	private static final long serialVersionUID = -3547408712840127983L;

	private String filepath = "";
	private String service = null;
	private InputStream input = null;

	public FileUploadBridge()
	{
		System.out.println("FileUpload FileUpload()");
	}

	public void getFile(HttpServletRequest req)
	{
		System.out.println("FileUpload getFile");

		DiskFileUpload upload = new DiskFileUpload();

		// -1 removes the total size limit. Items over 1024 bytes are buffered in temporary files
		// under filepath instead of in memory.
		upload.setSizeMax(-1);
		upload.setSizeThreshold(1024);
		upload.setRepositoryPath(filepath);
		upload.setHeaderEncoding("UTF-8");

		try
		{
			List items = upload.parseRequest(req);
			Iterator iter = items.iterator();

			while (iter.hasNext())
			{
				FileItem item = (FileItem)iter.next();

				if (item.isFormField())
				{
					// Field names are matched case-sensitively. Any other form field is logged and
					// ignored.
					if (item.getFieldName().equals("SERVICE"))
					{
						service = item.getString();
						System.out.println("FileUpload.doPost SERVICE=" + service);
					}
					else if (item.getFieldName().equals("XML"))
					{
						// The stream reads the XML field's stored content and is handed to the
						// caller without being closed here.
						input = item.getInputStream();
						System.out.println("FileUpload.doPost XML");
					}
					else
					{
						System.out.println("FileUpload.doPost else case");
					}
				}
				else
				{
					String fileName = item.getName();
					if (fileName != null && !fileName.equals(""))
					{
						File fullFile = new File(fileName);
						// getName drops the directory part as the server's File parses it. For
						// example, dir/report.txt becomes report.txt where / is the separator.
						fileName = fullFile.getName();

						System.out.println("FileUploadServlet.doPost File=" + fileName);

						// ファイルとして保存する
						File savedFile = new File(filepath + "/" + fileName);
						item.write(savedFile);
					}
				}
			}
		}
		catch (FileUploadException e)
		{
			// Errors are only logged. service and input keep whatever was set before the failure,
			// possibly null.
			System.out.println("FileUpload FileUploadException");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			System.out.println("FileUpload Exception");			
			e.printStackTrace();
		}
	}

	public void setFilePath(String path)
	{
		// Must be called before getFile, which uses filepath both as the temporary repository and
		// as the save directory.
		filepath = path;
	}

	public String getService()
	{
		return service;
	}

	public InputStream getInputStream()
	{
		return input;
	}
}
