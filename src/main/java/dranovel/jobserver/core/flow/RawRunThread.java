/*
 * Pooled worker thread that blocks on its own monitor until go() is called, then runs its
 * JobJumpStarter once and waits again; destroyThread() ends the loop. run() holds the monitor
 * except while it waits, so go() and destroyThread() block while a job is being started.
 */
package dranovel.jobserver.core.flow;

public class RawRunThread extends Thread {

    private JobJumpStarter _oJobJumpStarter = null;
    private boolean _bGo = false;
    private boolean _bDestroyThread = false;   

    private RawRunThread() {
        
    }

    public RawRunThread(ThreadGroup oParentGroup) {
        super(oParentGroup,"JobServer JobThread");
    }
   
    public void startThread() {
        start();
    }

    public synchronized void destroyThread() {
        _bDestroyThread = true;
        notifyAll();
    }
    
    public synchronized void go() {
        _bGo = true;
        notifyAll();       
    }

    public JobJumpStarter getJobJumpStarter() {
        return _oJobJumpStarter;
    }
    
    /**
     * Must be called before go(), because mainLoop calls the starter unconditionally; it also
     * links the starter back to this thread.
     */
    public void setJobJumpStarter(JobJumpStarter oJobJumpStarter) {
        _oJobJumpStarter = oJobJumpStarter;
        _oJobJumpStarter.setRawRunThread(this);
    }
    
    public void resetThread() {
        _bGo = false;        
    }
    
    @Override
    public synchronized void run() {
        
        while(!_bDestroyThread) {
            //only start a job 
            //until we get the go
            if (!_bGo && !_bDestroyThread) {
                try {
                    wait();
                } catch(InterruptedException oe) {
                    // An interrupt ends the thread just as destroyThread would.
                    break;
                }   
            }
            if (_bDestroyThread) {
                break;
            }
            if (_bGo) {
                mainLoop();
            }
        }        
    }
    
     private void mainLoop() {
        // Cleared first so that the loop waits again after the starter returns, unless another
        // go() arrives in the meantime.
        _bGo = false;
        //allow this thread to be free, the thread can then
        //be readied
        _oJobJumpStarter.go();
     }     
}
