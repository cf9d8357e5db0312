package dranovel.jobserver.webapp.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import nextapp.echo.filetransfer.ResourceDownloadProvider;

/**
 * A <code>ResourceDownloadProvider</code> that provides download of a
 * file read from the given file system path.
 */ 
public class JSDownloadProvider extends ResourceDownloadProvider {
	
    /**
     * The file is opened only when writeFile runs, not when the provider is constructed, so it has
     * to exist at download time.
     */
    private String filePath = null;
    
    //a buffer size for reading the file
    private static final int BUFFER_SIZE = 4096;
	
    /**
     * Creates a new <code>JSDownloadProvider</code> that provides
     * the specified file with the given content type.
     * 
     * @param resourceName the path of the file to download
     * @param contentType the MIME content type (e.g., "text/xml")
     */    
    public JSDownloadProvider(String resourceName, String contentType) {
        super(resourceName, contentType);
        
        filePath = resourceName;
        // getFileName below supplies the name offered to the user.
        setFileNameProvided(true);
    }

    /**
     * The download file name to be presented to the user is returned 
     * by this method.
     * 
     * @return See summary
     */
    public String getFileName() {
    	
    	//the file must exist
        File downloadFile = new File (filePath);
        // Returns null when the file no longer exists. Otherwise it returns the last path element,
        // so "/tmp/x/job1.jobx" gives "job1.jobx".
        if (downloadFile.exists()) {
    		
        	//return the fileName for download
	        return downloadFile.getName();
        }
        else {
        	return null; //no download b/c the file does not exist
        }
    }

    /**
     * Writes the resource data to the OutputStream.
     */
    public void writeFile(OutputStream out) throws IOException {
        InputStream in = null;
        
        // Create new temp. buffer.
        byte[] buffer = new byte[BUFFER_SIZE];
        
        try {
            // Open InputStream for reading specified file.
            in = new FileInputStream(filePath);
            if (in == null) {
                throw new IllegalArgumentException("Specified resource does not exist: " + filePath + ".");
            }
        
            // Read from InputStream and write to OutputStream, chunk by chunk.
            int count;
            // The copy stops on 0 or -1. A 10000-byte file is written as chunks of 4096, 4096 and
            // 1808.
            do {
                count = in.read(buffer);
                if (count > 0) {
                    out.write(buffer, 0, count);
                }
            } while (count > 0);
        } finally {
            // Ensure that InputStream is closed.
            if (in != null) {
                // A close failure is ignored so that it cannot replace an exception thrown during
                // the copy.
                try { in.close(); } catch (IOException ex) {/*ignore*/};
            }
        }
    }
}
