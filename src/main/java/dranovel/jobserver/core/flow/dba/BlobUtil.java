/*
 * Stores and loads job-server data as files under the root path's EJS-DATA directory. There are
 * three areas. Bean "epochs" live under JOBBEAN_BLOB_DIR/<job>/<bean>, one file per effective-date
 * key. Per-run tasklet files (input and output beans, logs, cookies) live under
 * ej-run/perm-data/<permDataId>/run-log/<runId>. WbState files live in the persistent-queue and
 * job directories. Beans and cookies go through XStream object streams, while WbState uses plain
 * Java serialization. parseEpochHistory turns an effective date into the epoch file in effect,
 * which readJavaBean and writeJavaBeanToArray read; the only shared state is the date formatter
 * behind two synchronized helpers.
 */
package dranovel.jobserver.core.flow.dba;

import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dranovel.common.util.DirectoryUtil;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.util.EpochWrapper;
import dranovel.jobserver.util.FileUtil;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.jobserver.util.XStreamManager;

/**
 * Holds only static members; every path is rebuilt on each call from
 * ResourceFactory.getRootPath(), so a changed root takes effect on the next call.
 */
public class BlobUtil {

    /**
     * Selects which run-log file writeRuntimeFileToArray and writeRuntimeFileToArrayChar open:
     * INPUTBEAN gives inputbean-<id>.xblob, OUTPUTBEAN gives outputbean-<id>.xblob, and JAVALOG
     * gives tb-<id>.txt.
     */
    public static enum TASKLET_RUNLOG_FILE_TYPE {
        INPUTBEAN, OUTPUTBEAN, JAVALOG
    }

    /**
     * Epoch key format: exactly 16 characters with zero-padded fixed-width fields, so keys sort as
     * plain strings in time order, which parseEpochHistory's sort and binary search depend on.
     */
    private final static SimpleDateFormat _oDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
    /**
     * Synchronized because SimpleDateFormat keeps mutable state and is not thread-safe; the key
     * keeps only the minute, so two dates within the same minute map to the same epoch file.
     */
    private synchronized static String formatEffDate(Calendar calEff) {
        return _oDateFormat.format(calEff.getTime());
    }
    /**
     * Returns null when the string does not parse, because the ParseException is swallowed;
     * callers get a null Calendar rather than an exception.
     */
    private synchronized static Calendar parseEffDate(String strEff) {
        Date dtEff = null;
        Calendar calEff = null;
        try {
            dtEff = _oDateFormat.parse(strEff);
            calEff = Calendar.getInstance();
            calEff.setTime(dtEff);
        }catch(ParseException ex) {}
        return calEff;
    }

    /**
     * Writes obj as the epoch file for the given effective date; an existing file for the same
     * minute key is overwritten because FileWriter truncates. A null obj writes nothing. The first
     * id fills the directory slot that the other methods fill with a job id.
     */
    public static void updateJavaBean(long beanTypeId,long beanId,Object obj, Calendar calEff) throws IOException{
        if (obj == null)
            return;

        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeDirBean = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+beanTypeId+ResourceFactory.FILESEP+beanId);
        // Creates the bean directory first because FileWriter does not create missing parents and
        // would throw FileNotFoundException.
        if (!storeDirBean.isDirectory()){
            storeDirBean.mkdirs();
        }

        // The file name is the minute key, a dash and the bean id: key K with beanId 42 gives
        // "K-42.xblob".
        File storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                    beanTypeId+ResourceFactory.FILESEP+beanId+ResourceFactory.FILESEP+formatEffDate(calEff)+"-"+beanId+".xblob");
        ObjectOutputStream outStream = null;
        FileWriter writer = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream();
        try{
            writer = new FileWriter(storeFile);
            outStream = xStream.createObjectOutputStream(writer );
            outStream.writeObject(obj);
            outStream.flush();
        }finally{
            if (outStream != null)
                outStream.close();
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Re-keys a bean epoch: it removes the file under calEffOld, trying .xblob then .blob, and
     * writes obj under calEffNew. It returns true only after the write. It returns false, writing
     * nothing, when obj is null, the new key is taken by another file, neither old file could be
     * deleted, or the new file could not be created.
     */
    public static boolean moveJavaBean(long beanTypeId,long beanId,Object obj, Calendar calEffNew, Calendar calEffOld) throws IOException{
        if (obj == null)
            return false;

        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeDirBean = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+beanTypeId+ResourceFactory.FILESEP+beanId);
        if (!storeDirBean.isDirectory()){
            storeDirBean.mkdirs();
        }
        File f1 = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                beanTypeId+ResourceFactory.FILESEP+beanId+ResourceFactory.FILESEP+formatEffDate(calEffOld)+"-"+beanId+".xblob");
        File f2 = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                beanTypeId+ResourceFactory.FILESEP+beanId+ResourceFactory.FILESEP+formatEffDate(calEffOld)+"-"+beanId+".blob");

        File storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                beanTypeId+ResourceFactory.FILESEP+beanId+ResourceFactory.FILESEP+formatEffDate(calEffNew)+"-"+beanId+".xblob");
        // Refuses to overwrite a different epoch. When old and new keys are the same, storeFile
        // equals f1 and the call proceeds, so the same epoch is rewritten in place.
        if (storeFile.exists() && !storeFile.equals(f1))
            return false;

        // The .blob name is tried only when deleting the .xblob failed, for example because only
        // the .blob form exists.
        boolean bDel = f1.delete();
        if (!bDel)
            bDel = f2.delete();

        if (!bDel){
            return false;
        }
        // The old epoch file is already deleted at this point. The new name was found free
        // before that delete.
        boolean bCreate = storeFile.createNewFile();

        // A false result here means the new name became occupied after the earlier check; by then
        // the old epoch file is already gone and nothing replaces it.
        if (!bCreate){
            return false;
        }

        ObjectOutputStream outStream = null;
        FileWriter writer = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream();
        try{
            writer = new FileWriter(storeFile);
            outStream = xStream.createObjectOutputStream(writer );
            outStream.writeObject(obj);
            outStream.flush();
            return true;
        }finally{
            if (outStream != null)
                outStream.close();
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Loads one bean epoch through the tasklet handler's class loader. It returns null when the
     * handler reports no input bean class; note that it checks the input class even for general
     * bean reads.
     */
    public static Object readJavaBean(long jobId,long beanId,String beanClassName,String beanClassInternal, Calendar calEff,EpochWrapper wrap) throws FileNotFoundException, TBClassloadException, IOException,ClassNotFoundException {
        TBClassloadHandler ejClazz = TBCLCache.getInstance().getHandler(beanClassName);
        if (ejClazz.getInputBeanClazz() == null)
            return null;

        Calendar calEffTmp = null;
        // With a wrapper, the epoch in effect at calEff is looked up and the wrapper's fields are
        // filled as a side effect. The null check assumes the wrapper arrives without calEff set,
        // since parseEpochHistory leaves it untouched when no epoch files exist. Without a
        // wrapper, calEff must match a stored key to the minute, or FileReader throws
        // FileNotFoundException.
        if (wrap != null){
            parseEpochHistory(jobId,beanId,calEff,wrap);
            if (wrap.calEff == null)
                throw new FileNotFoundException("Epoch not found");
            calEffTmp = wrap.calEff;
        }else
            calEffTmp = calEff;
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                    jobId+ResourceFactory.FILESEP+beanId+ResourceFactory.FILESEP+formatEffDate(calEffTmp)+"-"+beanId+".xblob");
        ObjectInputStream inStream = null;
        FileReader fReader = null;
        Object inBean = null;
        // The handler's class loader lets XStream resolve bean classes that only that loader can
        // see.
        XStream xStream = XStreamManager.getInstance().getDomXStream(ejClazz.getClazzLoader());
        try{
            fReader = new FileReader(storeFile);
            inStream = xStream.createObjectInputStream(fReader);
            inBean = inStream.readObject();
        }finally{
            if (inStream != null)
                inStream.close();
            if (fReader != null)
                fReader.close();
        }
        return inBean;
    }

    /**
     * Reads a tasklet's output bean from the run-log directory. It returns null when the handler
     * has no output bean class or when no file was written for that tasklet and run.
     */
    public static Object readOutputJavaBean(long permDataId,long runLogId,long taskletId,String beanClassName) throws Exception {
        TBClassloadHandler ejClazz = TBCLCache.getInstance().getHandler(beanClassName);
        if (ejClazz.getOutputBeanClazz() == null)
            return null;
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+"perm-data"+ResourceFactory.FILESEP+
                permDataId+ResourceFactory.FILESEP+"run-log"+ResourceFactory.FILESEP+runLogId+ ResourceFactory.FILESEP+"outputbean-"+taskletId +".xblob");
        // A missing file is a normal outcome here, reported as null rather than
        // FileNotFoundException.
        if (!storeFile.exists()){
            return null;
        }

        ObjectInputStream inStream = null;
        FileReader fReader = null;
        Object inBean = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream(ejClazz.getClazzLoader());
        try{
            fReader = new FileReader(storeFile);
            inStream = xStream.createObjectInputStream(fReader);
            inBean = inStream.readObject();
        }finally{
            if (inStream != null)
                inStream.close();
            if (fReader != null)
                fReader.close();
        }
        return inBean;
    }

     /**
      * Mirror of readOutputJavaBean for the inputbean-<taskletId>.xblob file, gated on the
      * handler's input bean class.
      */
     public static Object readInputJavaBean(long permDataId,long runLogId,long taskletId,String beanClassName) throws Exception {
        TBClassloadHandler ejClazz = TBCLCache.getInstance().getHandler(beanClassName);
        if (ejClazz.getInputBeanClazz() == null)
            return null;
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+"perm-data"+ResourceFactory.FILESEP+
                permDataId+ResourceFactory.FILESEP+"run-log"+ResourceFactory.FILESEP+runLogId+ ResourceFactory.FILESEP+"inputbean-"+taskletId +".xblob");
        if (!storeFile.exists()){
            return null;
        }
        ObjectInputStream inStream = null;
        FileReader fReader = null;
        Object inBean = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream(ejClazz.getClazzLoader());
        try{
            fReader = new FileReader(storeFile);
            inStream = xStream.createObjectInputStream(fReader);
            inBean = inStream.readObject();
        }finally{
            if (inStream != null)
                inStream.close();
            if (fReader != null)
                fReader.close();
        }
        return inBean;
    }


    /**
     * The no-wrapper form skips the epoch lookup, so calEff must be an exact stored key.
     */
    public static Object readJavaBean(long jobId,long beanId,String beanClassName,String beanClassInternal, Calendar calEff) throws Exception,FileNotFoundException {
        return readJavaBean(jobId,beanId,beanClassName,beanClassInternal,calEff,null);
    }

    /**
     * Reads the raw text of the epoch file in effect at calEff into a char array, without
     * deserializing it. wrap must be non-null because it is written and read directly. It is
     * filled with the effective date, the next epoch's start and the key list.
     */
    public static char[] writeJavaBeanToArray(long jobId,long beanId,String beanClassName,String beanClassInternal, Calendar calEff,EpochWrapper wrap) throws FileNotFoundException, IOException,TBClassloadException, ClassNotFoundException {
        parseEpochHistory(jobId,beanId,calEff,wrap);
        if (wrap.calEff == null)
            throw new FileNotFoundException("Epoch not found");

        ResourceFactory rFactory = ResourceFactory.getInstance();
        File storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                    jobId+ResourceFactory.FILESEP+beanId+ResourceFactory.FILESEP+formatEffDate(wrap.calEff)+"-"+beanId+".xblob");
        char[] buffer = new char[500];
        FileReader fReader = null;
        CharArrayWriter charWrite = null;
        int iBuffer = 0;
        try{
            fReader = new FileReader(storeFile);
            charWrite = new CharArrayWriter();

            // Copies in chunks of up to 500 chars until read returns -1; an empty file yields an
            // empty array.
            while((iBuffer = fReader.read(buffer, 0, 500)) != -1) {
                charWrite.write(buffer,0,iBuffer);
            }

            // Closes the reader on the success path and nulls it, so the finally block does not
            // close it a second time.
            if (fReader != null){
                fReader.close();
                fReader = null;
            }

            return charWrite.toCharArray();
        }finally{
            if (fReader != null)
                fReader.close();
            if (charWrite != null)
                charWrite.close();
        }
    }

    /**
     * Uses the class's own loader; this is equivalent to the ClassLoader overload with
     * classObj.getClassLoader().
     */
    public static Object readJavaBeanFromCharArray(char[] chArray,Class classObj) throws FileNotFoundException, IOException, ClassNotFoundException {
        return readJavaBeanFromCharArray(chArray,classObj.getClassLoader());
    }

    /**
     * Deserializes text such as the output of writeJavaBeanToArray, resolving classes through the
     * given loader; no file is involved.
     */
    public static Object readJavaBeanFromCharArray(char[] chArray,ClassLoader classLoader) throws FileNotFoundException, IOException, ClassNotFoundException {
        Object inBean = null;
        CharArrayReader fReader = new CharArrayReader(chArray);
        ObjectInputStream inStream = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream(classLoader);
        try{
            inStream = xStream.createObjectInputStream(fReader);
            inBean = inStream.readObject();
        }finally{
            if (inStream != null)
                inStream.close();
            if (fReader != null)
                fReader.close();
        }
        return inBean;
    }

    /**
     * Writes a tasklet's log bytes to run-log/<runId>/tb-<taskletId>.txt. It creates the run-log
     * directory when missing and replaces any earlier content, because FileOutputStream truncates;
     * arrBytes must be non-null.
     */
    public static void writeJavaLogFileFromArray(byte[] arrBytes,long runId,long permDataId,long taskletId) throws IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();
        StringBuilder filePath = new StringBuilder(rFactory.getRootPath());
        filePath.append(ResourceFactory.FILESEP).append("EJS-DATA").append(ResourceFactory.FILESEP).append("ej-run");
        filePath.append(ResourceFactory.FILESEP).append("perm-data").append(ResourceFactory.FILESEP).append(permDataId);
        filePath.append(ResourceFactory.FILESEP).append("run-log").append(ResourceFactory.FILESEP).append(runId);
        File fReal = new File(filePath.toString());
        File fReal2 = new File(filePath.toString()+ResourceFactory.FILESEP+"tb-"+taskletId+".txt");
        if (!fReal.exists()){
            fReal.mkdirs();
        }
        if (!fReal2.exists()){
            fReal2.createNewFile();
        }

        FileOutputStream fo = null;
        try{
            fo = new FileOutputStream(fReal2);
            fo.write(arrBytes, 0,arrBytes.length);
        }finally{
            if (fo != null)
                fo.close();
        }
    }

    /**
     * Deletes one epoch file, trying the .xblob name first and the .blob name only if the .xblob
     * is absent. It returns false when neither exists or the delete fails.
     */
    public static boolean deleteJavaBeanEpoch(long jobId,long beanId,Calendar calEff) {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                    jobId+ResourceFactory.FILESEP+beanId+ResourceFactory.FILESEP+formatEffDate(calEff)+"-"+beanId+".xblob");

        if (!storeFile.exists()){
            storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                    jobId+ResourceFactory.FILESEP+beanId+ResourceFactory.FILESEP+formatEffDate(calEff)+"-"+beanId+".blob");
        }

        return storeFile.delete();


    }

    /**
     * Passes the whole bean directory, including all epochs and the job cookie, to
     * DirectoryUtil.deleteDirList.
     */
    public static void deleteJavaBean(long jobId,long beanId) {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+jobId+ResourceFactory.FILESEP+beanId);
        DirectoryUtil.deleteDirList(storeFile);
    }

    /**
     * Copies the job's entire bean tree to the new job id through FileUtil.copyFilesToDir with the
     * "**" pattern. It does nothing when the source job has no bean directory.
     */
    public static void copyJavaBeanJob(long jobId,long newJobId) throws IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        String oldPath = rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+jobId;
        File oldPathHandle = new File(oldPath);
        if (!oldPathHandle.exists())
            return;

        FileUtil.copyFilesToDir(oldPath, "**", rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+newJobId);
    }

    /**
     * Recreates snapshot files, as returned by getSnapShotOfEpochs, under another bean. Each file
     * keeps its epoch key while its bean id suffix is replaced. It throws IOException if the
     * directory cannot be made or any target name already exists, and files written before that
     * point stay in place.
     */
    public static void writeSnapShotOfEpochs( List listSnapShots,long jobId,long beanId) throws IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeFile = new File(rFactory.getRootPath() + ResourceFactory.FILESEP + "EJS-DATA" + ResourceFactory.FILESEP + ResourceFactory.JOBBEAN_BLOB_DIR + ResourceFactory.FILESEP +
                jobId + ResourceFactory.FILESEP + beanId);
        if (!storeFile.exists () ) {
            if (!storeFile.mkdirs()) {
                throw new IOException("Problem creating directory: " + storeFile.getAbsolutePath());
            }
        }
        int si = -1;
        int ei = -1;
        File epochFile = null;
        FileWriter fileWrite = null;
        char[] buffer = null;
        String fName = null;
        boolean created = false;
        String fName2 = null;
        for (Iterator iter = listSnapShots.iterator(); iter.hasNext();) {
            EpochSnapshot element = (EpochSnapshot) iter.next();
            fName = element.getFileName();
            // si marks the last dash and ei the last dot. "K-7.xblob" with beanId 9 becomes "K-" +
            // "9" + ".xblob", so "K-9.xblob"; a .blob extension is kept the same way.
            si = fName.lastIndexOf((int)'-');
            ei = fName.lastIndexOf(".");
            // Cookie names end in "-cookie", so the dash rule would keep the old id; they are
            // rebuilt as "<beanId>-cookie.xblob" instead.
            if (fName.endsWith("-cookie.xblob"))
                fName2 = beanId+"-cookie.xblob";
            else
                fName2 = fName.substring(0,si+1)+beanId+fName.substring(ei,fName.length());
            epochFile = new File(storeFile, fName2);
            // createNewFile returns false when the name exists, so an existing target is never
            // overwritten; it throws instead.
            created = epochFile.createNewFile();
            if ( !created ) {
                throw new IOException("Problem creating file: " + epochFile.getAbsolutePath());
            }
            try{
                fileWrite = new FileWriter(epochFile);
                buffer = element.getBuffer();
                fileWrite.write(buffer);
                fileWrite.flush();
            }finally{
                if (fileWrite != null)
                    fileWrite.close();
            }
        }
    }

    /**
     * Reads every .xblob and .blob file of a bean, the cookie file included, into EpochSnapshot
     * objects holding the file name and its full text. It returns an empty list when the directory
     * does not exist; list order follows listFiles and is not sorted.
     */
    public static List getSnapShotOfEpochs(long jobId,long beanId) throws IOException {
        List lSnaps = new ArrayList();
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeFile = new File(rFactory.getRootPath() + ResourceFactory.FILESEP + "EJS-DATA" + ResourceFactory.FILESEP + ResourceFactory.JOBBEAN_BLOB_DIR + ResourceFactory.FILESEP +
                jobId + ResourceFactory.FILESEP + beanId);
        if (!storeFile.exists() ) {
            return lSnaps;
        }
        /*
        * Get only the .xblob and .blob files
        */
        FilenameFilter fNf = new FilenameFilter(){
            // Only names ending in .xblob or .blob are accepted; "<beanId>-cookie.xblob" also
            // passes this filter.
            public boolean accept(File dir,String name){
                if (name.endsWith(".xblob") || name.endsWith(".blob"))
                    return true;
                return false;
            }
        };
        char[] buffer = null;
        FileReader fileRead = null;
        CharArrayWriter caW = null;
        String eName = null;
        File fs[] = storeFile.listFiles(fNf);

        try{
            for (int i = 0;i < fs.length;i++){
                buffer = new char[500];
                fileRead = new FileReader(fs[i]);
                caW = new CharArrayWriter();
                eName = fs[i].getName();
                int iC = 0;
                while ((iC = fileRead.read(buffer, 0, 500)) !=-1){
                    caW.write(buffer, 0, iC);
                }
                char arr[] = caW.toCharArray();
                EpochSnapshot snap = new EpochSnapshot(eName,arr);
                lSnaps.add(snap);
                // Closes each file before the next is opened, leaving the finally block to close
                // only a reader left open by an exception.
                if (fileRead != null){
                    fileRead.close();
                    fileRead = null;
                }
            }
        }finally{
            if (fileRead != null)
                fileRead.close();
        }
        return lSnaps;
    }

    /**
     * Passes the job's whole bean directory, covering all beans, to DirectoryUtil.deleteDirList.
     */
    public static void deleteJavaBeanJob(long jobId) {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File storeFile = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+jobId);
        DirectoryUtil.deleteDirList(storeFile);
    }

    /**
     * Serializes the WbState with standard Java serialization to PERQ_BLOB_DIR/<runId>.blob,
     * replacing any earlier state for that run; the state and everything it references must be
     * Serializable.
     */
    public static void writePersQueueWbState(WbState wBState) throws IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File fDir = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.PERQ_BLOB_DIR);
        if (!fDir.isDirectory()){
            fDir.mkdirs();
        }

        // createNewFile is a no-op for an existing file; FileOutputStream then truncates it before
        // the write.
        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.PERQ_BLOB_DIR+ResourceFactory.FILESEP+wBState.getRunId()+".blob");
        if (!f.exists())
            f.createNewFile();

        FileOutputStream freal = null;
        ObjectOutputStream obs = null;
        try{
            freal = new FileOutputStream(f);
            obs = new ObjectOutputStream(freal);
            obs.writeObject(wBState);
        }finally{
            if (obs != null)
                obs.close();
            if (freal != null)
                freal.close();
        }
    }

    /**
     * Returns null when no queued state exists for the run. A file holding some other type fails
     * the cast with ClassCastException.
     */
    public static WbState readPersQueueWbState(long runId) throws IOException, FileNotFoundException, ClassNotFoundException {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.PERQ_BLOB_DIR+ResourceFactory.FILESEP+runId+".blob");

        if (!f.exists())
            return null;

        FileInputStream freal = null;
        ObjectInputStream ois = null;
        WbState wBSt = null;
        try{
            freal = new FileInputStream(f);
            ois = new ObjectInputStream(freal);
            wBSt = (WbState) ois.readObject();
            return wBSt;
        }finally{
            if (ois != null)
                ois.close();
            if (freal != null)
                freal.close();
        }
    }

    /**
     * Returns false when the file is absent or cannot be deleted.
     */
    public static boolean deletePersQueueWbState(long runId) {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.PERQ_BLOB_DIR+ResourceFactory.FILESEP+runId+".blob");

        return f.delete();
    }

    /**
     * Here runId is used as the complete file name with no ".blob" appended, so a caller passes
     * for example "42.blob".
     */
    public static boolean deletePersQueueWbState(String runId) {

        ResourceFactory rFactory = ResourceFactory.getInstance();

        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.PERQ_BLOB_DIR+ResourceFactory.FILESEP+runId);

        return f.delete();
    }

    /**
     * Moves the run's state file from the persistent-queue directory to JOB_BLOB_DIR. The result
     * is renameTo's, which is false when the source is missing or the move fails.
     */
    public static boolean moveJobRunWbState(long runId) {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File fDir = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOB_BLOB_DIR);
        if (!fDir.isDirectory()){
            fDir.mkdirs();
        }

        File fFrom = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.PERQ_BLOB_DIR+ResourceFactory.FILESEP+
                runId+".blob");
        File fTo = new File(fDir,runId+".blob");

        return fFrom.renameTo(fTo);
    }

    /**
     * Same Java serialization as writePersQueueWbState, but the file goes to
     * JOB_BLOB_DIR/<runId>.blob.
     */
    public static void writeJobRunWbState(WbState wBState) throws IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File fDir = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOB_BLOB_DIR);
        if (!fDir.isDirectory()){
            fDir.mkdirs();
        }

        // fDir is turned into its path string before the separator and file name are added.
        File f = new File(fDir+ResourceFactory.FILESEP+wBState.getRunId()+".blob");
        if (!f.exists())
            f.createNewFile();

        FileOutputStream freal = null;
        ObjectOutputStream obs = null;
        try{
            freal = new FileOutputStream(f);
            obs = new ObjectOutputStream(freal);
            obs.writeObject(wBState);
        }finally{
            if (obs != null)
                obs.close();
            if (freal != null)
                freal.close();
        }
    }

    /**
     * Returns true when there was nothing to delete, so only a failed delete of an existing file
     * reports false.
     */
    public static boolean deleteJobRunWbState(long runId) {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOB_BLOB_DIR+ResourceFactory.FILESEP+runId+".blob");

        if (f.exists())
            return f.delete();
        return true;
    }
    /**
     * Returns null when the run has no state in the job directory.
     */
    public static WbState readJobRunWbState(long runId) throws IOException, FileNotFoundException, ClassNotFoundException {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOB_BLOB_DIR+ResourceFactory.FILESEP+
                runId+".blob");

        if (!f.exists())
            return null;

        FileInputStream freal = null;
        ObjectInputStream ois = null;
        WbState wBSt = null;
        try{
            freal = new FileInputStream(f);
            ois = new ObjectInputStream(freal);
            wBSt = (WbState) ois.readObject();
            return wBSt;
        }finally{
            if (ois != null)
                ois.close();
            if (freal != null)
                freal.close();
        }
    }
    /**
     * Passes the whole persistent-queue directory to DirectoryUtil.deleteDirList.
     */
    public static void deletePersQueueWbStateAll() {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File fDir = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.PERQ_BLOB_DIR);
        DirectoryUtil.deleteDirList(fDir);
    }

    /**
     * Finds the epoch in effect at calEff for one bean and stores it in wrapEpoch. calEff gets the
     * chosen key, calTerm gets the next key when one exists, and calEffList gets the sorted key
     * list. When the directory is missing, empty, or holds no epoch files, wrapEpoch is left
     * unchanged.
     */
    public static void parseEpochHistory(long jobId,long beanId, Calendar calEff,EpochWrapper wrapEpoch){
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File folder = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+jobId+
                ResourceFactory.FILESEP+beanId);
        File fileList[] = folder.listFiles();
        // listFiles returns null for a missing directory, which is handled the same as an empty
        // one.
        if (fileList == null || fileList.length == 0){
            return;
        }
        ArrayList fileNames = new ArrayList();

        String calSearch = formatEffDate(calEff);

        /*
        * Collect only the epoch data files of this bean
        */
        for (int i = 0;i < fileList.length;i++){
            // Only .xblob epochs of this bean count; legacy .blob files and the cookie file do not
            // match this suffix.
            if (fileList[i].getName().endsWith("-"+beanId+".xblob")){
                // The first 16 characters are exactly the "yyyy-MM-dd-HH-mm" key, so the list
                // holds plain keys that compare with calSearch.
                fileNames.add(fileList[i].getName().substring(0,16));
            }
        }

        if (fileNames.isEmpty()){
            return;
        }
        Collections.sort(fileNames);
        // An exact match returns its index. Otherwise binarySearch returns -(insertionPoint + 1),
        // which is decoded below.
        int iIndex = Collections.binarySearch(fileNames, calSearch);
        /*
        * Use the earliest epoch if the effective date comes before the epoch list
        */
        if (iIndex == -1)
            iIndex = 0;

        // For sorted keys A, B, C and a search key between B and C, the insertion point is 2, so
        // the result is -3. Then 3 - 2 = 1 selects B, the latest epoch starting at or before the
        // date. A key after C gives -4, which becomes 2 and selects C.
        if (iIndex < 0){
            iIndex = iIndex * -1;
            iIndex = iIndex - 2;
        }

        wrapEpoch.calEff = parseEffDate(fileNames.get(iIndex).toString());
        /*
        * Check to see if a termination date exists
        */
        if (iIndex < fileNames.size()-1){
            // The next epoch's start marks the end of the chosen one; for the last epoch calTerm
            // is not assigned here.
            wrapEpoch.calTerm = parseEffDate(fileNames.get(iIndex+1).toString());
        }
        // The stored list holds the sorted 16-character keys, not full file names.
        wrapEpoch.calEffList = fileNames;
    }

    /**
     * Writes the tasklet's input bean as inputbean-<taskletId>.xblob in the run-log directory.
     * Parent directories are not created, so createNewFile throws IOException when the run-log
     * directory is missing; an existing file is overwritten.
     */
    public static void createInputJavaBean(Object javaBean,long permDataId,long runId,long taskletId) throws IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+"perm-data"+ResourceFactory.FILESEP+
                permDataId+ ResourceFactory.FILESEP+"run-log"+ ResourceFactory.FILESEP+runId+ ResourceFactory.FILESEP+"inputbean-"+taskletId +".xblob");
        if (!f.exists()){
            f.createNewFile();
        }

        ObjectOutputStream outStream = null;
        FileWriter writer = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream();
        try{
            writer = new FileWriter(f);
            outStream = xStream.createObjectOutputStream(writer );
            outStream.writeObject(javaBean);
            outStream.flush();
        }finally{
            if (outStream != null)
                outStream.close();
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Output-bean counterpart of createInputJavaBean, with the same directory precondition and
     * overwrite behaviour.
     */
    public static void createOutputJavaBean(Object javaBean,long permDataId,long runId,long taskletId) throws IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();

        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+"perm-data"+ResourceFactory.FILESEP+
                permDataId+ ResourceFactory.FILESEP+"run-log"+ ResourceFactory.FILESEP+runId+ ResourceFactory.FILESEP+"outputbean-"+taskletId +".xblob");
        if (!f.exists()){
            f.createNewFile();
        }

        ObjectOutputStream outStream = null;
        FileWriter writer = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream();
        try{
            writer = new FileWriter(f);
            outStream = xStream.createObjectOutputStream(writer );
            outStream.writeObject(javaBean);
            outStream.flush();
        }finally{
            if (outStream != null)
                outStream.close();
            if (writer != null)
                writer.close();
        }
    }
    /**
     * Reads the per-run cookie map <taskletId>-cookie.xblob. It returns null when absent and uses
     * the default XStream without a bean class loader, so only types visible to that instance
     * resolve. The cast to Map is unchecked.
     */
    public static Map<String,String> readTaskletRunCookie(long permDataId,long taskletId,long runId) throws FileNotFoundException, IOException, ClassNotFoundException {
        ResourceFactory rFactory = ResourceFactory.getInstance();


        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+"perm-data"+ResourceFactory.FILESEP+
                permDataId+ ResourceFactory.FILESEP+"run-log"+ ResourceFactory.FILESEP+runId+ ResourceFactory.FILESEP+taskletId +"-cookie"+".xblob");
        if (!f.exists()){
            return null;
        }

        ObjectInputStream inStream = null;
        FileReader fReader = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream();
        try{
            fReader = new FileReader(f);
            inStream = xStream.createObjectInputStream(fReader);
            return (Map) inStream.readObject();
        }finally{
            if (inStream != null)
                inStream.close();
            if (fReader != null)
                fReader.close();
        }
    }
    /**
     * Reads the job-level cookie <beanId>-cookie.xblob from the bean's epoch directory, returning
     * null when absent.
     */
    public static Map<String,String> readTaskletJobCookie(long jobId,long beanId) throws FileNotFoundException, IOException, ClassNotFoundException {
        ResourceFactory rFactory = ResourceFactory.getInstance();


        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                jobId+ ResourceFactory.FILESEP+beanId+ ResourceFactory.FILESEP+beanId +"-cookie"+".xblob");
        if (!f.exists()){
            return null;
        }

        ObjectInputStream inStream = null;
        FileReader fReader = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream();
        try{
            fReader = new FileReader(f);
            inStream = xStream.createObjectInputStream(fReader);
            return (Map) inStream.readObject();
        }finally{
            if (inStream != null)
                inStream.close();
            if (fReader != null)
                fReader.close();
        }
    }

    /**
     * Writes the job-level cookie, replacing any earlier one. The bean directory is not created
     * here, so FileWriter throws FileNotFoundException if it does not exist yet.
     */
    public static void writeTaskletJobCookie(long jobId,long beanId,Map<String,String> mapParam) throws FileNotFoundException, IOException,ClassNotFoundException {
        ResourceFactory rFactory = ResourceFactory.getInstance();


        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOBBEAN_BLOB_DIR+ResourceFactory.FILESEP+
                jobId+ ResourceFactory.FILESEP+beanId+ ResourceFactory.FILESEP+beanId +"-cookie"+".xblob");


        ObjectOutputStream outStream = null;FileWriter writer = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream();
        try{
            writer = new FileWriter(f);
            outStream = xStream.createObjectOutputStream(writer );
            outStream.writeObject(mapParam);
            outStream.flush();
        }finally{
            if (outStream != null)
                outStream.close();
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Makes the run-log directory if missing, because FileWriter doesn't create it.
     */
    public static void writeTaskletRunCookie(long permDataId,long taskletId,long runId,Map<String,String> mapParam) throws FileNotFoundException, IOException,ClassNotFoundException {
        ResourceFactory rFactory = ResourceFactory.getInstance();


        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+"perm-data"+ResourceFactory.FILESEP+
                permDataId+ ResourceFactory.FILESEP+"run-log"+ ResourceFactory.FILESEP+runId+ ResourceFactory.FILESEP+taskletId +"-cookie"+".xblob");
        f.getParentFile().mkdirs();


        ObjectOutputStream outStream = null;FileWriter writer = null;
        XStream xStream = XStreamManager.getInstance().getDomXStream();
        try{
            // FileWriter truncates, so the whole cookie map is replaced rather than merged.
            writer = new FileWriter(f);
            outStream = xStream.createObjectOutputStream(writer );
            outStream.writeObject(mapParam);
            outStream.flush();
        }finally{
            if (outStream != null)
                outStream.close();
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Moves a run back to the persistent queue by deleting JOB_BLOB_DIR/<runId>.blob and writing
     * the given wBState fresh, not copying the old file. It returns false and writes nothing when
     * the job file does not exist. The written file is named by wBState.getRunId(), not by the
     * runId argument.
     */
    public static boolean moveJobRunWbStateToPersq(long runId,WbState wBState) throws FileNotFoundException, IOException, ClassNotFoundException {
        ResourceFactory rFactory = ResourceFactory.getInstance();


        File f = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.JOB_BLOB_DIR+ResourceFactory.FILESEP+
                runId+".blob");

        if (!f.exists()){
            return false;
        }
        // The delete result is ignored; the queue file is written even if the old file remains.
        f.delete();

        File fPersq = new File(rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+ResourceFactory.PERQ_BLOB_DIR);
        if (!fPersq.exists()){
            fPersq.mkdirs();
        }

        writePersQueueWbState(wBState);
        return true;
    }

    /**
     * Copies all files of an earlier run-log directory into the current run's directory, creating
     * it when needed. It does nothing when the old directory does not exist.
     */
    public static void copyRetryRunLogDirs(long oldRunLogId,long curRunLogId,long permDataId) throws IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();


        String cpFromDir = rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+"perm-data"+ResourceFactory.FILESEP+
                permDataId+ ResourceFactory.FILESEP+"run-log"+ ResourceFactory.FILESEP+oldRunLogId;

        File dirHandle = new File(cpFromDir);
        if (!dirHandle.exists())
            return;

        String newDirTo = rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+
        "perm-data"+ResourceFactory.FILESEP+permDataId+ ResourceFactory.FILESEP+"run-log"+ ResourceFactory.FILESEP+curRunLogId;

        dirHandle = new File(newDirTo);
        if(!dirHandle.exists()){
            dirHandle.mkdirs();
        }

        FileUtil.copyFilesToDir(cpFromDir, "**", newDirTo);

    }

    /**
     * Returns a run-log file's full content as bytes, or null when the file does not exist.
     */
    public static byte[] writeRuntimeFileToArray(long runLogId,long permDataId,long fileId, TASKLET_RUNLOG_FILE_TYPE fileType) throws FileNotFoundException, IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();


        String fCheckName = rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+"perm-data"+ResourceFactory.FILESEP+
                permDataId+ ResourceFactory.FILESEP+"run-log"+ ResourceFactory.FILESEP+runLogId+ResourceFactory.FILESEP;

        // A null fileType matches no branch and leaves the path pointing at the run-log directory
        // itself rather than at a file.
        if (fileType == TASKLET_RUNLOG_FILE_TYPE.INPUTBEAN)
            fCheckName= fCheckName+"inputbean-"+fileId+".xblob";
        else if (fileType == TASKLET_RUNLOG_FILE_TYPE.OUTPUTBEAN)
            fCheckName= fCheckName+"outputbean-"+fileId+".xblob";
        else if (fileType == TASKLET_RUNLOG_FILE_TYPE.JAVALOG)
            fCheckName= fCheckName+"tb-"+fileId+".txt";

        File f = new File(fCheckName);
        if (!f.exists()){
            return null;
        }

        byte[] buffer = new byte[5];
        FileInputStream fIn = null;
        ByteArrayOutputStream byOut = null;
        int iBuffer = 0;
        try{
            fIn = new FileInputStream(f);
            byOut = new ByteArrayOutputStream();
            // Reads at most 5 bytes per call until -1; a zero-length file yields an empty array.
            while((iBuffer = fIn.read(buffer, 0, 5)) != -1) {
                byOut.write(buffer,0,iBuffer);
            }

            // Closes the stream early on success and nulls it, so the finally block closes only
            // after a failure.
            if (fIn != null){
                fIn.close();
                fIn = null;
            }
            return byOut.toByteArray();
        }finally{
            if (fIn != null)
                fIn.close();
            if (byOut != null)
                byOut.close();
        }
    }

    /**
     * Char-based twin of writeRuntimeFileToArray, decoding with FileReader's default charset; it
     * returns null when the file is missing.
     */
    public static char[] writeRuntimeFileToArrayChar(long runLogId,long permDataId,long fileId, TASKLET_RUNLOG_FILE_TYPE fileType) throws FileNotFoundException, IOException {
        ResourceFactory rFactory = ResourceFactory.getInstance();
        String fCheckName = rFactory.getRootPath()+ResourceFactory.FILESEP+ "EJS-DATA"+ResourceFactory.FILESEP+"ej-run"+ResourceFactory.FILESEP+"perm-data"+ResourceFactory.FILESEP+
                permDataId+ ResourceFactory.FILESEP+"run-log"+ ResourceFactory.FILESEP+runLogId+ResourceFactory.FILESEP;

        if (fileType == TASKLET_RUNLOG_FILE_TYPE.INPUTBEAN)
            fCheckName= fCheckName+"inputbean-"+fileId+".xblob";
        else if (fileType == TASKLET_RUNLOG_FILE_TYPE.OUTPUTBEAN)
            fCheckName= fCheckName+"outputbean-"+fileId+".xblob";
        else if (fileType == TASKLET_RUNLOG_FILE_TYPE.JAVALOG)
            fCheckName= fCheckName+"tb-"+fileId+".txt";

        File f = new File(fCheckName);
        if (!f.exists()){
            return null;
        }

        char[] buffer = new char[500];
        FileReader fReader = null;
        CharArrayWriter charWrite = null;
        int iBuffer = 0;
        try{
            fReader = new FileReader(f);
            charWrite = new CharArrayWriter();

            // Each read asks for at most 5 chars, although the buffer holds 500.
            while((iBuffer = fReader.read(buffer, 0, 5)) != -1) {
                charWrite.write(buffer,0,iBuffer);
            }

            if (fReader != null){
                fReader.close();
                fReader = null;
            }

            return charWrite.toCharArray();
        }finally{
            if (fReader != null)
                fReader.close();
            if (charWrite != null)
                charWrite.close();
        }
    }
}
