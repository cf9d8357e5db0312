/*
 * Builds the "Job Tracker" window for an authenticated Echo session. It stacks an EJobTitlePane
 * title area above a TrackAppPane holding the job log tabs. The instance registers itself as the
 * window's listener, and its callbacks do nothing.
 */
package dranovel.jobserver.webapp.track;

import nextapp.echo.ContainerPane;
import nextapp.echo.Window;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.webapp.common.EJobTitlePane;
import dranovel.wgf.base.AuthEchoServer;
import dranovel.wgf.base.AuthInstance;

class TrackInstance extends AuthInstance implements WindowListener {
 	
   public TrackInstance(AuthEchoServer s) {
      super(s);
   }

   /**
    * Each call assembles a new component tree and window. The orientation and close-operation
    * integers are passed to Echo as given.
    */
   @Override
   public Window init() {
      
      // Get the window
      Window w = new Window("Job Tracker");
      
      // Set up the main pane
      ContainerPane top = new ContainerPane();
      top.setOrientation(1);
      
      // Create Title
      ContainerPane cpstup = new ContainerPane();
      // The title pane gets this instance together with the window title and two identifier
      // strings.
      EJobTitlePane etp = new EJobTitlePane(this, "Job Tracker", "jobtrack2", "track2");
      cpstup.add(etp);
      
      ContainerPane cpa = new ContainerPane();
      cpa.setOrientation(0);
      // Add main content
      cpa.add(new TrackAppPane(this));
      
      // add pieces
      top.add(cpstup);
      top.add(cpa);
      
      w.setContent(top);
      w.setDefaultCloseOperation(3);
      w.addWindowListener(this);
      return w; 
   }

   public void windowClosed(WindowEvent arg0) {
      // no-op
   }

   public void windowClosing(WindowEvent arg0) {
      // no-op
   }

  public void windowOpened(WindowEvent arg0) {
      // no-op
   }
 }
