/*
 * Shows install progress, and for an update install or a reuse of old data it first copies the
 * existing install directory into a new folder under the system temp directory. panelActivate
 * turns the Previous button into a suspend button and hands the panel to parent.install. The
 * startAction, nextStep, progress and stopAction callbacks then drive the two progress bars.
 * noOfPacks, finishedFilesNum and interruptBackup are shared between those callbacks, the copy
 * routine and NavigationHandler, and the static bounds is shared across instances. Pressing the
 * suspend button sets interruptBackup, and the copy checks it before each file.
 */
package com.izforge.izpack.panels;

import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.FrameButtons;
import com.izforge.izpack.installer.InstallerFrame;
import com.izforge.izpack.installer.UnpackerBase;
import com.izforge.izpack.util.FolderHandler;
import com.izforge.izpack.util.GlobalConsts;
import com.izforge.izpack.util.LogHander;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class IMInstallPanel extends InstallPanel {
	private static final long serialVersionUID = 1L;
	protected JButton preButton;
	protected JButton nextButton;
	protected JButton cancelButton;
	/**
	 * Saved in panelActivate so that stopAction and NavigationHandler can put the Previous button
	 * back as it was.
	 */
	protected String preButtonOldTxt;
	protected Icon preButtonOldIcon;
	protected Runnable runnable;

	public IMInstallPanel(InstallerFrame parent,
                               InstallData idata) 
   {
   	super(parent,idata);	
   	// The overall bar and its label stay hidden unless startAction reports more than one job.
   	overallProgressBar.setVisible(false);
   	overallOpLabel.setVisible(false);
   }

	/**
	 * Set by startAction and read later inside queued Runnables, for the overall bar's maximum and
	 * its "n / total" text.
	 */
	protected int noOfPacks = 0;
	
   @Override
   public void startAction(final String name, int noOfJobs) {
   	LogHander.getLogger().println("IMInstallPanel-startAction Begin");
      if (noOfJobs > 1){
      	 overallProgressBar.setVisible(true);
      	 overallOpLabel.setVisible(true);
      }
      // Assigned before the Runnable is queued, so the Runnable reads the new count; with 3 packs
      // the bar shows "0 / 3".
      noOfPacks = noOfJobs;
      SwingUtilities.invokeLater(
         new Runnable()
         {
            public void run()
            {
               overallProgressBar.setMinimum( 0 );
               overallProgressBar.setMaximum( noOfPacks );
               overallProgressBar.setString( "0 / " + Integer.toString( noOfPacks ) );
            }
         });

      // The backup runs on the calling thread and finishes before startAction returns, so it
      // happens before any pack is unpacked.
      if (  GlobalConsts.TRUE.equals (idata.getVariable(GlobalConsts.UPDATE_INSTALL)) 
      	 || GlobalConsts.TRUE.equals (idata.getVariable(GlobalConsts.PRODUCT_OLD_DATA_REUSE)) ){
			backupPreInstalled();
		}
      LogHander.getLogger().println("IMInstallPanel-startAction End");
   }

   @Override
   public void nextStep(final String packName, final int stepno, final int max) {
      String s;
      s=getI18nStringForClass("install", "InstallPanel");
      // This text is set right away; when there is more than one pack, the queued Runnable
      // replaces it with the pack name.
      packProgressBar.setString(s);
      SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					// The first recorded bounds are kept and reapplied after setLayout(null), so
					// the bar keeps its place once the layout manager is removed.
					if( bounds == null ){
						bounds = packProgressBar.getBounds();
					}
					setLayout( null );
					packProgressBar.setBounds( bounds );
					packProgressBar.setValue( 0 );
					packProgressBar.setMinimum( 0 );
					packProgressBar.setMaximum( max );
					if( noOfPacks > 1 ){
						packProgressBar.setString( packName );
					}
					// stepno counts from 1: step 2 of 3 sets the overall value to 1 and the text
					// to "2 / 3".
					overallProgressBar.setValue( stepno - 1 );
					overallProgressBar.setString( Integer.toString( stepno )
							+ " / " + Integer.toString( noOfPacks ));
				}
			});
	}

   public void progress( final int val, final String msg ) 
   {
      SwingUtilities.invokeLater(
         new Runnable()
         {
            public void run()
            {
               // A negative val marks the end of a pack: the bar is filled and msg moves from the
               // label into the bar.
               if( val >= 0 ){
               	  packProgressBar.setValue( val+1 );
	              packOpLabel.setText( msg );
			      // The content pane is repainted right away only on every tenth value, for
			      // example 0, 10 and 20.
			      if(val%10==0){
			         parent.getContentPane().paintAll(parent.getContentPane().getGraphics());			      		
			      }
               }else{
                  packProgressBar.setValue( packProgressBar.getMaximum() );
                  packProgressBar.setString( msg );
			      packOpLabel.setText( "" );
			      parent.getContentPane().paintAll(parent.getContentPane().getGraphics());
			      System.out.println("ProgressBar: " + msg);
               }
			}
         });
   }
   
   @Override
   public void panelActivate() {
		parent.getContentPane();
		preButton = FrameButtons.getPrevButton(parent);
		nextButton = FrameButtons.getNextButton(parent);
		cancelButton = FrameButtons.getQuitButton(parent);
		preButtonOldTxt = preButton.getText();
		preButtonOldIcon = preButton.getIcon();
		preButton.setText(getI18nStringForClass("prev", "IMInstallPanel"));
		preButton.setIcon(parent.icons.getImageIcon("suspend"));
		// A new handler is added on each activation; the preButton handler removes itself when it
		// fires.
		preButton.addActionListener(new NavigationHandler());
		cancelButton.addActionListener(new NavigationHandler());
		nextButton.setVisible(false);

		Dimension dim = parent.getPanelsContainerSize();
		// For an 800-pixel-wide container the panel becomes 600 wide and always 150 high.
		dim.width -= dim.width / 4;
		dim.height = 150;
		setMinimumSize(dim);
		setMaximumSize(dim);
		setPreferredSize(dim);
		
		parent.lockNextButton();
		parent.install(this);
	}
   
   @Override
   public void stopAction(){
   	LogHander.getLogger().println("IMinstallPanel: StopAction 1");
   	super.stopAction();
   	LogHander.getLogger().println("IMinstallPanel: StopAction 2");
   	// Only an update install deletes the temporary copy here; a backup made only to reuse old data
   	// is kept.
   	if (GlobalConsts.TRUE.equals (idata.getVariable(GlobalConsts.UPDATE_INSTALL))) {
			removeTempBackupFolder();
		}
	    LogHander.getLogger().println("IMinstallPanel: StopAction 3");
		preButton.setText(preButtonOldTxt);
	    LogHander.getLogger().println("IMinstallPanel: StopAction 4");
		preButton.setIcon(preButtonOldIcon);
	    LogHander.getLogger().println("IMinstallPanel: StopAction 5");
   	parent.skipPanel();
	    LogHander.getLogger().println("IMinstallPanel: StopAction 6");
   }
   
	/**
	 * The folder name joins a fixed prefix with the current time in milliseconds, so each call
	 * gives a different path.
	 */
	protected String getTmpBackupFolder(){
		String tempBackupFolder = System.getProperty(TEMP_LOCATION_KEY);
		tempBackupFolder = tempBackupFolder + "/" + "__Acme__" + Calendar.getInstance().getTimeInMillis();
		return tempBackupFolder;
	}
	
	protected void backupPreInstalled(){
		SwingUtilities.invokeLater(
		   new Runnable() {
			public void run() {
				if (bounds == null) {
					bounds = packProgressBar.getBounds();
				}
				setLayout(null);
				packProgressBar.setBounds(bounds);
				packProgressBar.setValue(0);
				packProgressBar.setMinimum(0);
				packProgressBar.setMaximum(100);
			}
		});
		packProgressBar.setString(getI18nStringForClass("prepare", "InstallPanel"));
		try {
			String tempBackupFolder = getTmpBackupFolder();
			LogHander.getLogger().println("...backup... PreInstalled to: " + tempBackupFolder);
			// The path is stored before copying begins, so removeTempBackupFolder can delete a
			// partial copy.
			idata.setVariable(GlobalConsts.TEMP_BACKUP_FOLDER, tempBackupFolder);
			interruptBackup = false;
			// BACKUP_COMPLETED stays FALSE until copy returns; NavigationHandler reads it to
			// decide whether to delete the folder.
			idata.setVariable(GlobalConsts.BACKUP_COMPLETED, GlobalConsts.FALSE);
			copy(idata.getInstallPath(), tempBackupFolder);
			idata.setVariable(GlobalConsts.BACKUP_COMPLETED, GlobalConsts.TRUE);
		}
		catch (RuntimeException e) {
			e.printStackTrace();
			// The exception is rethrown after printing, so an interrupted or failed backup ends
			// startAction before the install goes on.
			throw e;
		}
	}
	private static final String TEMP_LOCATION_KEY = "java.io.tmpdir";
	class NavigationHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == preButton){
				LogHander.getLogger().println("ok caught preButton!");
				// copyFolderToFolder checks this flag before each file, so the backup stops at the
				// next file.
				interruptBackup = true;
				if (GlobalConsts.TRUE.equals (idata.getVariable(GlobalConsts.UPDATE_INSTALL)) &&
						!GlobalConsts.TRUE.equals (idata.getVariable(GlobalConsts.BACKUP_COMPLETED))) {
					removeTempBackupFolder();
				}
				// IzPack 4.3.5 stops a running install by interrupting its unpacker
				UnpackerBase.interruptAll(1000);
				preButton.setText(preButtonOldTxt);
				preButton.setIcon(preButtonOldIcon);
				preButton.removeActionListener(this);
				// The counter is reset so that a later backup starts its percentage from zero.
				finishedFilesNum = 0;
			}else if( source == cancelButton ){
				LogHander.getLogger().println("ok caught cancelButton! ");
			}
		}
	}

	protected void copy(String installPath, String tempBackupFolder) {
		File srcFolder = new File(installPath);
		// The total is counted once and passed down the recursion as the fixed denominator.
		int sum = FolderHandler.getTotalFilesNum(srcFolder);
		LogHander.getLogger().println("SUM: " + sum);
		

		copyFolderToFolder(installPath,tempBackupFolder,sum);
	}
	
	protected int finishedFilesNum = 0;
	protected boolean interruptBackup = false;
	protected void copyFolderToFolder(String srcFolderPath, String destFolderPath, int sum) {
		File sfd = new File(srcFolderPath);
		File dfd = new File(destFolderPath);
		if (!sfd.isDirectory()) {
			throw new RuntimeException("ERROR: srcFolder: [" + srcFolderPath + "] is not a Directory; or does not exist!");
		}
		// A destination inside the source, such as /app/bak for /app, is rejected because the copy
		// would walk into itself.
		if (dfd.getAbsolutePath().startsWith(sfd.getAbsolutePath())) {
			throw new RuntimeException("ERROR: srcFolder: [" + srcFolderPath + "] canot be parent of destFolder: ["
							+ destFolderPath + "]!");
		}
		// Only the destination's parent is created here; the destination folder itself is not made
		// by this method.
		if (!dfd.exists()) {
			File dfp = dfd.getParentFile();
			if (!dfp.exists()) {
				if (dfp.mkdirs()) {
					// do nothing
				} else {
					throw new RuntimeException("ERROR: canot make dirctories: " + dfp.getAbsolutePath());
				}
			}
		}
		String destFolderFormatName = dfd.getAbsolutePath() + File.separator;
		File[] srcFiles = sfd.listFiles();
		if (null != srcFiles && srcFiles.length > 0) {
			for (int i = 0; i < srcFiles.length; i++) {
				if (srcFiles[i].isFile()) {
					String fileFullName = srcFiles[i].getPath();
					int io = fileFullName.lastIndexOf(File.separatorChar);
					String fileName = fileFullName.substring(io + 1, fileFullName.length());
					// When the flag is set, the RuntimeException unwinds every recursion level and
					// leaves through backupPreInstalled.
					if (interruptBackup) {
						throw new RuntimeException("InterruptButton is pressed");
					}
					FolderHandler.copyFileToFile(fileFullName, destFolderFormatName + fileName);
					finishedFilesNum++;
					// Calls InstallPanel's progress, not this class's override; for example, 3 of
					// 12 files gives 25.
					super.progress(finishedFilesNum * 100 / sum, fileFullName);
				}
				else {
					String folderFullName = srcFiles[i].getPath();
					int io = folderFullName.lastIndexOf(File.separatorChar);
					String folderName = folderFullName.substring(io + 1, folderFullName.length()) + File.separator;
					// The recursion shares finishedFilesNum and sum, so the percentage covers the
					// whole tree and not one folder.
					copyFolderToFolder(srcFiles[i].getAbsolutePath(), destFolderFormatName + folderName,sum);
				}
			}
		}
	}
	
   /**
    * Logs the name and class of each nested component, indenting one level per container depth.
    */
   protected void seeComps(Container container, int level){
   	Component[] comps;
   	comps = container.getComponents();
   	for (int i = 0;i<comps.length;i++){
  		LogHander.getLogger().println(gapString(level) + i + " name : "+comps[i].getName());
   		LogHander.getLogger().println(gapString(level) + i + " class : "+comps[i].getClass());
   		if (comps[i] instanceof Container){
   			LogHander.getLogger().println(gapString(level+1) + "-------------------------");
   			seeComps((Container)comps[i],level+1);
   		}
   	}
   }
 
   /**
    * Level 2 gives eight spaces followed by "L2 : ".
    */
   protected String gapString(int level){
   	final String s = "    ";
   	
   	StringBuffer gap = new StringBuffer(1024);
   	for (int i =0 ; i< level; i++){
   		gap.append(s);
   	}
   	gap.append("L" + level + " : ");
   	return gap.toString();
   }
   
   protected void removeTempBackupFolder() {
   	String tempBackupFolder = idata.getVariable(GlobalConsts.TEMP_BACKUP_FOLDER);
   	LogHander.getLogger().println("...remove... TempBackupFolder: " + tempBackupFolder);
   	// The variable is null when no backup was started, and then nothing is removed.
   	if( tempBackupFolder != null ){
   		FolderHandler.removeFolder(tempBackupFolder);
   	}
   }

	/**
	 * Static, so every instance shares and reuses the first bar bounds that were recorded.
	 */
	static private Rectangle bounds = null;
}
