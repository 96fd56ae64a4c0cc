/*
 * Loads a properties file into memory when constructed and serves lookups from that copy.
 * setIniKey changes only keys already present and rewrites the whole file each time. writeIni
 * creates the file if needed and merges "key=value;key=value" text into it. Both writing methods
 * use the path given to the constructor.
 */
package com.talrilio.tsd.android.function;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ReadAndWriteINI {
	/**
	 * Starts empty, so lookups return null or the default when the file is missing or fails to
	 * load.
	 */
	private Properties ini = new Properties();
    private String iniPath;
	public ReadAndWriteINI(String fileString)
    {
        iniPath=fileString;
        File file = new File(fileString);
        if (file.exists())
        {
            try
            {
                ini = new Properties();
                FileInputStream in = new FileInputStream(file);
                ini.load(in);
                in.close();
            }
            catch (Exception ex)
            {
            	ex.printStackTrace();
            }
        }
    }
	
	public String getIniKey(String key)
    {
        if (!ini.containsKey(key)) 
        	return null;
        else
        	return ini.get(key).toString();
    }
	
	public String getIniKey(String key,String DefaultValue)
    {
        if (ini.containsKey(key)) 
        	return ini.get(key).toString();
        else
        	return DefaultValue;
    }
	
	public boolean setIniKey(String key,String value)
    {
		boolean result = false;
        if ((ini==null))
        {
            return result;
        }
        // A key not already present is refused, and the method returns false. writeIni then adds
        // such keys in memory itself.
        if (ini.containsKey(key))
        {
            ini.put(key,value);
            try {
				FileOutputStream out = new FileOutputStream(iniPath);
				ini.store(out,"AndroidForBD Configration");
				out.close();
				// Reloads from disk so the in-memory copy matches what was stored.
				FileInputStream in = new FileInputStream(new File(iniPath));
				ini.load(in);
				in.close();
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            
        }
        return result;
    }
	
	public boolean fileExist()
	{
		File f = new File(iniPath);
		return f.exists();
	}
	public boolean writeIni(String value) throws Exception
	{
		try {
			boolean ret=false;
			File f = new File(iniPath);
			if(!f.exists())
			{
				/* 创建文件 */
				if(iniPath.endsWith(File.separator)) throw new IOException("目标不能是目录！");
				if(!f.getParentFile().exists()){
					if(!f.getParentFile().mkdirs())throw new IOException(f.getParentFile().toString()+"目录创建失败！");
				}
				if(!f.createNewFile())throw new IOException("文件创建失败！");
			}
	        /* 分解各个键和对应的值 */
			String[] arr = value.split(";");
			// The file is loaded before the output stream on the following lines truncates it, so
			// keys already stored survive the final store.
			ini = new Properties();
			FileInputStream fin = new FileInputStream (f);
			ini.load(fin);
			FileOutputStream fout = new FileOutputStream(f);
            for(int i=0;i<arr.length;i++)
            {
	        	// A piece with no "=" or with more than one is skipped, e.g. "a=1;b;c=x=y" applies
	        	// only a=1.
	        	String[] tmp = arr[i].split("=");
	        	if(tmp.length==2)
	        	{
	        		// An existing key is updated and saved through setIniKey. A new key is only
	        		// set in memory and is saved by the store below. ret becomes true once any
	        		// pair is applied.
	        		if(!setIniKey(tmp[0],tmp[1]))
	        		{
	        			ini.setProperty(tmp[0],tmp[1]);
	        			ret = true;
	        		}else
	        			ret = true;
	        	}
            }
	        ini.store(fout,"AndroidForBD Configration");
	        fout.close();
	        fin.close();
			return ret;
		} catch (Exception e) {
			throw e;
		}
	}
}
