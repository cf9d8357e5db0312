/*
 * Runs an external GWT compile script for one task bean archive and facelet class, and turns a
 * failed run into TaskBeanLoadException. execute builds the script path under the root's
 * bin/toolbin directory, choosing the .bat script on Microsoft systems and the .sh otherwise. It
 * passes the archive name, class name and a unique run id. Two IOProcessHandler threads drain
 * stdout and stderr while the process runs, and their text goes into the error message or the
 * debug log.
 */
package dranovel.jobserver.webapp.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.WebLog;

public class GWTHotCompiler
{
private static final String GWT_COMPILER_SCRIPT_UNIX = "gwt-tb-compile.sh";
    private static final String GWT_COMPILER_SCRIPT_WIN = "gwt-tb-compile.bat";
    private String _stUIType = null;
    private String _stTBAName = null;
    private String _stFaceletClassName = null;

    /**
     * Drains one process stream into an in-memory buffer on its own thread until end of stream. A
     * read error is logged and ends the loop, keeping whatever was already read.
     */
    public class IOProcessHandler extends Thread
    {
        private InputStream __inStream;
        private StringBuffer __outBuf = new StringBuffer();

        public IOProcessHandler(InputStream inStream)
        {
            __inStream = inStream;
        }

        public StringBuffer getBuffer()
        {
            return __outBuf;
        }

        public void run()
        {
            Reader inReader = null;
            BufferedReader inBuf = null;

            try
            {
                inReader = new InputStreamReader(__inStream);
                inBuf = new BufferedReader(inReader);

                char[] charBuf = new char[256];
                int iReadLen = 0;

                while ((iReadLen = inBuf.read(charBuf, 0, charBuf.length)) != -1)
                {
                    // Only iReadLen characters are appended, so a short final read carries no
                    // leftovers from the previous 256-character chunk.
                    __outBuf.append(charBuf, 0, iReadLen);
                }

            } catch (IOException ex)
            {
                WebLog.getInstance().logError(ex);
            } finally
            {
                if (inBuf != null)
                    try
                    {
                        inBuf.close();
                    } catch (IOException ex)
                    {
                        WebLog.getInstance().logError(ex);
                    } if (inReader != null)
                    try
                    {
                        inReader.close();
                    } catch (IOException ex)
                    {
                        WebLog.getInstance().logError(ex);
                    }
            }
        }
    }

private GWTHotCompiler()
    {
    }

    public GWTHotCompiler(String stTBAName, String stFaceletClassName)
    {
        _stTBAName = stTBAName;
        _stFaceletClassName = stFaceletClassName;
    }

    public void execute() throws TaskBeanLoadException
    {
        Process su = null;
        InputStream is = null;
        InputStream es = null;

        ResourceFactory resFact = ResourceFactory.getInstance();
        // Nanosecond time plus a per-process counter keeps the run id distinct even for two runs
        // started in the same nanosecond, as in "123456-7".
        String nanoTime = System.nanoTime() + "-" + GWTCompilerCounter.getInstance().getNextCount();

        String[] commandArgs = new String[4];
        String stGWTCompilerScript = GWT_COMPILER_SCRIPT_UNIX;

        if (ResourceFactory.isMicrosoft())
        {
            stGWTCompilerScript = GWT_COMPILER_SCRIPT_WIN;
        }

        commandArgs[0] = resFact.getRootPath() +
                ResourceFactory.FILESEP + "bin" +
                ResourceFactory.FILESEP + "toolbin" +
                ResourceFactory.FILESEP + stGWTCompilerScript;

        commandArgs[1] = _stTBAName;
        commandArgs[2] = _stFaceletClassName;
        commandArgs[3] = nanoTime;

        IOProcessHandler stdIOHandler = null;
        IOProcessHandler errIOHandler = null;
        // -99 is never read, since both exception paths throw before the exit check.
        int exitValue = -99;

        try
        {
            // The argument array is passed without shell tokenising, so a name containing spaces
            // reaches the script as one argument.
            su = Runtime.getRuntime().exec(commandArgs);

            // *IOProcessHandler help with the 'blocking read/write'.
            stdIOHandler = new IOProcessHandler(su.getInputStream());
            errIOHandler = new IOProcessHandler(su.getErrorStream());

            // Both readers start before waitFor; a script that fills an unread pipe would
            // otherwise block, and waitFor would never return.
            stdIOHandler.start();
            errIOHandler.start();

            su.waitFor();
            exitValue = su.exitValue();

            // Make sure we have collected everything in the handler threads.
            stdIOHandler.join();
            errIOHandler.join();

        } catch (InterruptedException ex)
        {
            throw new TaskBeanLoadException("\nJS GWT Compiler Error: " + ex.getMessage());
        } catch (IOException ex)
        {
            throw new TaskBeanLoadException("\nJS GWT Compiler Error: " + ex.getMessage());
        } finally
        {
            // Runs whether or not waiting finished, and destroy ends a script still running after
            // an interruption.
            processCleanup(su, is, es);
            es = null;
            is = null;
        }

        // If we reach this point, we ran the process.
        WebLog.getInstance().logMsg("JS GWT Compile Done: " + _stTBAName);
        // This point is reached only after both handlers were joined, so errIOHandler is non-null
        // and its buffer is complete.
        final StringBuffer errBuf = errIOHandler.getBuffer();
        final String errStr = errBuf.toString();

        // Exit status zero means successful.
        if (exitValue != 0)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("GWT Compiler Exit Status: ").append(exitValue).append("\n");
            sb.append("                             JS GWT Compiler Error:\n").append(errStr).append("\n");
            sb.append("\n");
            sb.append("JS GWT Compiler Std Out:\n").append(stdIOHandler.getBuffer().toString());

            throw new TaskBeanLoadException(sb.toString());
        }

        // On success, stdout is logged only in debug mode, and stderr is dropped.
        if (WebLog.getInstance().isDebugMode())
        {
            StringBuffer dbgMsgBuf = stdIOHandler.getBuffer();
            String dbgMsg = dbgMsgBuf.toString();
            WebLog.getInstance().logDebug("JS GWT Compiler STD OUT: \n" + dbgMsg);
        }

    }

    /**
     * Closes the given streams, then destroys the process. An IOException from closing becomes
     * TaskBeanLoadException, and because this is called from a finally block, it replaces any
     * exception already in flight.
     */
    private void processCleanup(Process su, InputStream inStream, InputStream errStream)
      throws TaskBeanLoadException
    {
        if (su != null)
        {
            try
            {
                if (inStream != null) inStream.close();
                if (errStream != null) errStream.close();
                su.destroy();
            } catch (IOException ex)
            {
                throw new TaskBeanLoadException("IO Problem", ex);
            }
        }
    }
}
