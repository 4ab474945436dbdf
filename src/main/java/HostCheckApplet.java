/*
 * Extracts a native host-check library bundled beside this class, picking the 64- or 32-bit copy
 * by JVM architecture, into a temp file and loads it, then hands results of its native checks to
 * callers of the public methods. init derives a per-host library name from the code base,
 * DownloadLibrary writes the resource under that name and stores the path in strCmdPath, and init
 * passes that path to System.load. The native methods can only be linked after that load, so the
 * public check methods depend on init having run successfully. The static initialized flag,
 * guarded by the class lock, limits the extract-and-load attempt to the first init in the JVM.
 */
import java.io.File;

import javax.swing.JApplet;

public class HostCheckApplet extends JApplet {
		
	//Absolute path of the library copied to the temp directory
	String strCmdPath = null;
	//File name of the library
    public String strLibrary;
    /**
     * These natives resolve only after System.load in init has loaded the library; until then a
     * call throws UnsatisfiedLinkError.
     */
    public native static String HostCheckResult();
    public native static String HostCheckResultEx(String strDLLConfigParam);
    public native static String CheckVirtualDesktop(String strJavaVersion);
    public native static int IsCurrentUserAdmin();
    
    /**
     * Set to 1 before the download and load are attempted, so a failed extraction or load is not
     * retried by later init calls.
     */
    public static int initialized = 0;
	//输出调试信息函数，可注释掉
    public void AddDebugInfo(String strDebugInfo) {
        System.out.println(strDebugInfo);
    }     
    //控件创建时被调用的函数
    public void init() {
        String strURL;
        String strCodeBase;
        String strLibraryChangeFlag;
        int nPos;
        
        AddDebugInfo("init is called");

        strLibraryChangeFlag = this.getParameter("changename");       
        strCodeBase = this.getCodeBase().toString();
        
        // Java CodeBase类似于http://name.example:8088/xxx/xxx/xxx/xxx.html, 下面代码代码将name.example解析出来
        AddDebugInfo("applet code base is:" + strCodeBase);
        strURL = strCodeBase.substring(strCodeBase.indexOf("//") + 2);        
        AddDebugInfo("strURL is:" + strURL);
        strURL = strURL.substring(0, strURL.indexOf("/"));
        AddDebugInfo("strURL is:" + strURL);
        nPos = strURL.indexOf(":");
        if (nPos != -1) {
            strURL = strURL.substring(0, nPos);
            AddDebugInfo("strURL is:" + strURL);
        }
        strURL = strURL.replaceAll("\\.", "_");
        AddDebugInfo("strURL is:" + strURL);

        // A non-empty "changename" parameter keeps the HostCheck1_ prefix; an absent or empty one
        // gives e.g. HostCheck_name_example.dll.
        strLibrary = "HostCheck1_" + strURL + ".dll";  
        
        if(null == strLibraryChangeFlag || strLibraryChangeFlag.length()==0)
        {  
            strLibrary = "HostCheck_" + strURL + ".dll";  
        }
        AddDebugInfo("Library name is:" + strLibrary);
       
        // The class is used as the lock because the flag is static and shared by every applet
        // instance in the JVM.
        synchronized (HostCheckApplet.class) {
            if (initialized == 0) {

                initialized = 1;
                DownloadLibrary();
                try {
                    if (strCmdPath != null) {
                        // strCmdPath stays null when extraction failed, and in that case the load
                        // is skipped.
                        System.load(strCmdPath);
                    }
                } catch (SecurityException e) {
                    AddDebugInfo("Error happend when loading library");
                } catch (UnsatisfiedLinkError U) {
                    AddDebugInfo("Library already loaded into memory");
                }
            }
        }
    }
    
	public void DownloadLibrary() {
      java.io.BufferedInputStream bufIn = null;
      java.io.BufferedOutputStream fileOut = null;
      java.io.InputStream urlIn = null;
      java.io.File file = null;
      java.net.URL resource = null;
      boolean bit64 = false;
      
      AddDebugInfo("os.arch:" + System.getProperty("os.arch"));
      // Any architecture string containing "64", such as "amd64", selects the 64-bit resource.
      if (System.getProperty("os.arch").indexOf("64") != -1) {
          bit64 = true;
      }
      
      try {
          if (bit64) {
              resource = HostCheckApplet.class.getResource("HostCheck64.dll");
              AddDebugInfo("64 bits java");
          } else {
              resource = HostCheckApplet.class.getResource("HostCheck.dll");
              AddDebugInfo("32 bits java");
          }

          strCmdPath = null;
          // The ".dll" suffix is removed so createTempFile can add a unique part, e.g.
          // HostCheck_name_example_<random>.dll.
          String strPrefix = strLibrary;
          if (strPrefix.endsWith(".dll")) {
              strPrefix = strPrefix.substring(0, strPrefix.length() - 4);
          }
          AddDebugInfo("Start to download library");           
          file = File.createTempFile(strPrefix + "_", ".dll");
         
          AddDebugInfo("get library from jar file");
          fileOut = new java.io.BufferedOutputStream(new java.io.FileOutputStream(file));
          
          AddDebugInfo("ready to refresh library file,position1");
          urlIn = resource.openStream();
          bufIn = new java.io.BufferedInputStream(urlIn);
          int i;
          
          AddDebugInfo("ready to refresh library file,position2");
          AddDebugInfo("ready to refresh library file,position3");
          // Copies one byte per call; the buffered streams keep the underlying reads and writes in
          // larger blocks.
          i = bufIn.read();
          while (i != -1) {
              fileOut.write(i);
              i = bufIn.read();
          }
          bufIn.close();
          bufIn = null;
          urlIn.close();
          urlIn = null;
          fileOut.close();
          fileOut = null;
          // The path is recorded only after every stream is closed, so init only ever loads a
          // fully written file.
          strCmdPath = file.getAbsolutePath();
          AddDebugInfo("library file created successfully");
      } catch (java.net.MalformedURLException MU) {
              AddDebugInfo("exception1");
      } catch (java.io.IOException IO) {
              // Closes whichever streams are still open; strCmdPath stays null, so init skips the
              // load.
              AddDebugInfo("exception2");
              try {
                  if (bufIn != null) {
                      bufIn.close();
                  }
                  if (urlIn != null) {
                      urlIn.close();
                  }
                  if (fileOut != null) {
                      fileOut.close();
                  }
              } catch (Exception e) {
                      AddDebugInfo("exception3");
              }
      }
  }

	
	// It will call native method in order to obtain HostCheck Result and return it to invoker
   public String GetHostCheckResult() {

        String strHostCheckResult = "";
        String strDLLConfigParam; 
        AddDebugInfo("GetHostCheckResult() is called");
		
        // An absent or empty "config" parameter selects the plain native check; otherwise the
        // value is passed to the extended one.
        strDLLConfigParam = getParameter("config");
		AddDebugInfo("config:" + strDLLConfigParam);			
        // Locks this instance only, so native calls made through the same applet run one at a
        // time.
        synchronized (this) {
			if(strDLLConfigParam == null || strDLLConfigParam.length()==0)
          	{
				
          		strHostCheckResult = HostCheckResult();
          	}
          	else
          	{
				
          		strHostCheckResult = HostCheckResultEx(strDLLConfigParam);
          	}						
        }  
        AddDebugInfo("HostCheckResult is " + strHostCheckResult);
         
        return strHostCheckResult;
    }   
    
	
	//It will call nativie method in order to check VirtualDesktop and return the result to invoker
    public String GetCheckVirtualDesktop() {

        String strVirtualDesktop = "";      
		// The running JVM's version string is the only input the native check receives.
		String strJavaVersion = System.getProperty("java.version");
        
        synchronized (this) {

            strVirtualDesktop = CheckVirtualDesktop(strJavaVersion);
        }
        AddDebugInfo("strVirtualDesktop is " + strVirtualDesktop);
        
        return strVirtualDesktop;
    }   
    
	//Check if current user is admin
    public boolean IsAdmin() {
        int nIsAdmin = 0;
        boolean blValue = true;
        
        AddDebugInfo("IsAdmin is called");
        
        nIsAdmin = IsCurrentUserAdmin();
        // Only a native result of 0 counts as non-admin; any other value returns true.
        if (nIsAdmin == 0) {
            blValue = false;
            AddDebugInfo("current user is not admin");
        }
        
        return blValue;
    }
}
