/*
 * Decides when a log file must roll over and archives it. checkRollOver reads the policy from
 * connector properties and combines a time-based and a size-based test. rollOverFile renames the
 * file into the backup directory under a date-stamped name, zips it beside itself and deletes the
 * unzipped copy. deleteBackupFiles then prunes the oldest archives of the file passed to setFile.
 * The backup directory gains a customer-id subdirectory when the user info carries a non-empty
 * customer id, and the Connector can be swapped through setConnectorConfig, so every check reads
 * the current properties.
 */
package com.talvevik.logger.connectors.file;

import com.talvevik.pluggable.logger.config.model.Connector;
import com.talvevik.pluggable.logger.event.RuntimeLogUserInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackupFileHandler
{

	private Connector  connectorConfig;

	private RuntimeLogUserInfo runtimeLogUserInfo;

	/**
	 * Live log file whose name seeds the backup pattern; it must be set through setFile before
	 * deleteBackupFiles runs.
	 */
	private File file;

	public BackupFileHandler(Connector _connectorConfig , RuntimeLogUserInfo runtimeLogUserInfo)
	{

		connectorConfig = _connectorConfig;
     this.runtimeLogUserInfo = runtimeLogUserInfo;
	}

	/**
	 * Returns whether the file should roll over under the configured policy; a missing or
	 * non-numeric policy makes parseInt throw, and any value other than 0, 1 or 2 falls through
	 * and returns false.
	 */
	public final boolean checkRollOver(Date creationDate , long fileSize)
			throws Exception
	{
		boolean rollover = false;
		int rolloverPolicy = Integer.parseInt(connectorConfig
				.getProperty("file.rollover.policy"));
		switch (rolloverPolicy)
		{
		case 0:
			rollover = checkTimeBasedRollover(creationDate);
			break;
		case 1:
			rollover = checkSizeBasedRollover(fileSize);
			break;
		case 2:
			// Policy 2 rolls when either limit is reached; the size test is skipped once the time
			// test is true.
			rollover = checkTimeBasedRollover(creationDate)
			|| checkSizeBasedRollover(fileSize);
			break;
		}
		return rollover;
	}

	private boolean checkTimeBasedRollover(Date creationDate) throws Exception
	{
		int duration = Integer.parseInt(connectorConfig
				.getProperty("file.rollover.time"));
		String unit = connectorConfig.getProperty("file.rollover.time.unit")
				.trim().toUpperCase();
		boolean rollover = false;

		Calendar cal = Calendar.getInstance();
		// Only HOURS, DAYS and MONTHS are accepted after trimming and upper-casing, and any other
		// unit throws. Example: a file created at 10:00 with duration 6 and unit HOURS rolls at
		// 16:00 or later.
		if (unit.equalsIgnoreCase("HOURS")
				|| unit.equalsIgnoreCase("DAYS")
				|| unit.equalsIgnoreCase("MONTHS"))
		{
			cal.setTime(creationDate);
			switch (unit)
			{
			case "HOURS":
				cal.add(Calendar.HOUR, duration);
				break;
			case "DAYS":
				cal.add(Calendar.DAY_OF_MONTH, duration);
				break;
			case "MONTHS":
				cal.add(Calendar.MONTH, duration);
				break;
			}
			if (new Date().getTime() >= cal.getTimeInMillis())
			{
				rollover = true;
			}
		}
		else
		{
			throw new Exception("Incorrect file rollover details");
		}

		return rollover;
	}

	private boolean checkSizeBasedRollover(long fileSize) throws Exception
	{
		int size = Integer.parseInt(connectorConfig
				.getProperty("file.rollover.size"));
		String unit = connectorConfig.getProperty("file.rollover.size.unit")
				.trim().toUpperCase();
		boolean rollover = false;
		if (unit.equalsIgnoreCase("MB")
				|| unit.equalsIgnoreCase("GB"))
		{
			switch (unit)
			{
			case "MB":
				// The long cast comes first so the product cannot overflow int: 5 MB gives 5242880
				// bytes, and 4 GB gives 4294967296, which is beyond the int range.
				rollover = fileSize >= (long) size * 1024 * 1024;
				break;
			case "GB":
				rollover = fileSize >= (long) size * 1024 * 1024 * 1024;
				break;
			}
		}
		else
		{
			throw new Exception("Incorrect file rollover details");
		}
		return rollover;
	}

	/**
	 * Archives the given file; any failure, whether in renaming, reading or deleting, is printed
	 * to standard error and not rethrown.
	 */
	public final void rollOverFile(File file)
	{
		try
		{
			File backupFile = new File(getBackupFileName(file.getName()));
			// From here on the data is read from the backup name, so the zip is built from that
			// path rather than from the original file.
			file.renameTo(backupFile);
			String fileNameWithPath = backupFile.getAbsolutePath();
			byte[] buffer = new byte[1024];
			// Both streams are closed on failure too.
			try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(fileNameWithPath + ".zip"))))
			{
				// The entry keeps the original log file name, while the zip itself is named after
				// the dated backup path.
				zos.putNextEntry(new ZipEntry(file.getName()));
				try (FileInputStream fis = new FileInputStream(fileNameWithPath))
				{
					int length;
					while ((length = fis.read(buffer)) > 0)
					{
						zos.write(buffer, 0, length);
					}
				}

				zos.closeEntry();
			}

			// The unzipped backup is removed only after the zip stream has closed, leaving just
			// the .zip file.
			Files.delete(Paths.get(fileNameWithPath));
		}
		catch (Exception e)
		{
			System.err.println("Exception in rollOverFile " + e.getMessage());
		}

	}

	/**
	 * Customer backups go into a subdirectory named by the customer id; a null or empty id uses
	 * the base backup path.
	 */
	private String getBackupPath()
	{
        if (runtimeLogUserInfo.getCustomerId() != null &&  runtimeLogUserInfo.getCustomerId().length() > 0) {
        	return connectorConfig
    				.getProperty("backup.path")  + File.separator +  runtimeLogUserInfo.getCustomerId();
        } else {
        	return connectorConfig.getProperty("backup.path");
        }
		
	}

	private String getBackupFileName(String fileName)
	{
		String fileNamePattern = connectorConfig
				.getProperty("backup.date.pattern");
		// Example: app.log with pattern _yyyyMMdd gives the backup path, then app_, then today's
		// date; every .log in the name is removed.
		String baseName = fileName.replace(".log", "");
		return getBackupPath()
				+ File.separator
				+ baseName
				+ new SimpleDateFormat(fileNamePattern).format(new Date());
	}

	/**
	 * Keeps the newest backup.keep.last.x.files archives; zero or a negative count disables
	 * pruning.
	 */
	public void deleteBackupFiles()
	{
		int filesToKeep = Integer.parseInt(connectorConfig
				.getProperty("backup.keep.last.x.files"));
		String filePattern = file.getName().replace(".log", "");
		// For base name app this builds (app).*.(.zip), which matches names such as app_1.zip
		// case-insensitively.
		filePattern = "(" + filePattern + ").*.(.zip)";
		if (filesToKeep > 0)
		{
			deleteBackupFiles(filePattern, filesToKeep);
		}

	}

	private void deleteBackupFiles(String filePattern, int filesToKeep)
	{
		final Pattern pattern = Pattern.compile(filePattern,
				Pattern.CASE_INSENSITIVE);
		File directory = new File(getBackupPath());

		File[] files = directory.listFiles(new FileFilter()
		{

			@Override
			public boolean accept(File file)
			{
				return pattern.matcher(file.getName()).matches();
			}
		});
		// listFiles gives null when the backup directory is missing or unreadable: nothing to prune.
		// sort the files in ascending order
		if (files != null && files.length > filesToKeep)
		{
			// Sorts oldest first by last-modified time, so the leading entries are the ones to
			// delete.
			Arrays.sort(files, new Comparator<File>()
			{

				@Override
				public int compare(File o1, File o2)
				{
					int ret = 0;
					if (o1.lastModified() > o2.lastModified())
					{
						ret = 1;
					}
					else if (o1.lastModified() < o2.lastModified())
					{
						ret = -1;
					}
					else if (o1.lastModified() == o2.lastModified())
					{
						ret = 0;
					}
					return ret;
				}
			});

			// Example: with 5 matching archives and 3 to keep, indices 0 and 1, the two oldest,
			// are deleted.
			for (int i = 0; i < files.length - filesToKeep; i++)
			{
				files[i].delete();
			}
		}
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public void setConnectorConfig(Connector _connectorConfig) {
		 this.connectorConfig =  _connectorConfig;
	}
}
