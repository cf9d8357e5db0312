/*
 * Provides the shared part of the pattern schedule tabs: a start date and time row, an
 * advanced-settings section built on demand, and a button that opens the include/exclude window.
 * Subclasses call myInit to add the start row, add their own widgets, then finish with
 * initAdvancedGui. populateDefaults and populateFromDb fill the fields and set _bPopulateDb,
 * _lCurrentJobId and _bAdvContainerDbDirty. actionPerformed reads these flags to decide how to
 * fill the advanced section when its box is ticked. save parses the start, passes the model to the
 * subclass's specializedSave and then the advanced section, and writes the result through
 * JobAccess.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.PushButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nextapp.echo.CheckBox;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.InternalAppWarningException;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.SecTimeField;

/**
 * Base gui for pattern based schedule tabs
 */
public abstract class PatternSchedContainer extends SchedContainer
   implements ActionListener 
{
   /**
    * Holds -1 while defaults are shown for no stored job; populateFromDb sets it to the loaded
    * job's id.
    */
   protected long _lCurrentJobId = -1;
   private SimpleDateFormat _oTimeFormat =   new SimpleDateFormat( "hh:mm:ss a" );
   private SimpleDateFormat _oDateFormat =   new SimpleDateFormat( "MMM d, yyyy" );
   /**
    * The parse pattern is the date and time patterns joined by a space, which is how save joins
    * the two fields' text.
    */
   private SimpleDateFormat _oDateParse =    new SimpleDateFormat( "MMM d, yyyy hh:mm:ss a" );
   
   //start date and time shown when populating defaults
   private Date _oDefaultStart = null;
   
   protected TextField _oStartDate = null;
   protected SecTimeField _oReoccurTime = null;

   protected Container _oAdvContainerWrapper = null;
   protected AdvancedPatternContainer _oAdvContainer = null;
   protected CheckBox _oAdvCheckBox = new CheckBox( "Edit/View Advanced Settings");   
   /**
    * True after a job load, so a newly built advanced section loads from the stored job instead of
    * defaults.
    */
   protected boolean _bPopulateDb = false;
   /**
    * Set when a job is loaded while the advanced section is not ticked. The next tick then reloads
    * the section before showing it.
    */
   protected boolean _bAdvContainerDbDirty = false;

   protected PushButton _oIncludeExcludeBtn = new PushButton( "Advanced Scheduling");   
   /**
    * Created on the first button click and reused after that.
    */
   protected IncludeExcludeWindowAdapter _oIncludeExcludeWindowAdapter = null;
      
   public PatternSchedContainer( SchedInstance oAppInstance, Date oDefaultStartTime  )
   {         
      super( oAppInstance );
      _oDefaultStart = oDefaultStartTime;
   }
      
   /**
    * Falls back to the app's selected job until a job is loaded here.
    */
   public long getCurrentJobId()
   {
      if ( _lCurrentJobId == -1 )    
         return _oAppInstance.getSelectedJob();
            
      return _lCurrentJobId;
   }
   
   /**
    * Builds the start date and time row shared by child classes
    */
   protected void myInit()
   {
      super.myInit();
      
      // Columns hold the start date, the time, a spacer and the advanced scheduling button.
      Grid oGrid = new Grid();
      oGrid.setCellMargin(5);   
      add( oGrid );

      Grid.Cell oCell = oGrid.add( 0, 0, new Label( "Start Date:" ) );            
      _oStartDate = new JScriptDateField();
      oCell.add(_oStartDate);
      oCell.add( Filler.createHorizontalStrut( 10 ) );
      // The time label comes from getTimeLabelName so subclasses can rename it.
      oCell = oGrid.add( 1, 0, new Label( getTimeLabelName() ) );         
      _oReoccurTime = new SecTimeField( "12:00:00 AM" );
      oCell.add(_oReoccurTime);      
      
      oGrid.add( 2, 0, Filler.createHorizontalStrut( 40 ) );
      _oIncludeExcludeBtn.addActionListener( this );
      oCell = oGrid.add( 3, 0, _oIncludeExcludeBtn );      
      oCell.setVerticalAlignment( 4 );
      
      add( Filler.createVerticalStrut( 6 ) );
   }     
   
   /**
    * Subclasses call this after their own widgets. The wrapper stays in place while the container
    * inside it is added, removed or replaced.
    */
   protected void initAdvancedGui()
   {      
      add( Filler.createVerticalStrut( 15 ) );    
      
      _oAdvCheckBox.addActionListener(this);
      add( _oAdvCheckBox ); 
      add( Filler.createVerticalStrut( 10 ) );
            
      _oAdvContainerWrapper = new Container();
      add( _oAdvContainerWrapper );
   }
     
   /**
    * Resets the start date and time to the default start and forgets any loaded job. With
    * bPopulateAdvanced, the advanced section is also rebuilt from defaults if its box is ticked.
    */
   public void populateDefaults( boolean bPopulateAdvanced )
      throws ServerTxException
   {       
      _oStartDate.setText( 
         _oDateFormat.format( _oDefaultStart ) );
         
      _oReoccurTime.setText( 
         _oTimeFormat.format( _oDefaultStart ) );
      _bPopulateDb = false;
      _lCurrentJobId = -1;
      _bAdvContainerDbDirty = false;

      if ( bPopulateAdvanced )
      {
         //Update Advanced Scheduling
         if ( _oAdvContainer != null )
            _oAdvContainerWrapper.remove( _oAdvContainer );
         // While the box is unticked the reference is dropped, so save skips advanced settings,
         // and the next tick of the check box builds and adds a fresh container.
         _oAdvContainer = null;
         if ( _oAdvCheckBox.isSelected() )
         {
            // _lCurrentJobId was just set to -1, so the new section is created with no job id.
            _oAdvContainer = new AdvancedPatternContainer( _oAppInstance, _lCurrentJobId );
            _oAdvContainerWrapper.add( _oAdvContainer );
            _oAdvContainer.populateDefaults();
         }
      }
   }

   /**
    * Fills the start date and time from the stored job; the advanced settings
    * are filled now if shown, otherwise marked dirty
    */
    public void populateFromDb( JobModelRO oModel )
       throws ServerTxException
    {
      _bPopulateDb = true;      
      _lCurrentJobId = oModel.getJobId();      
      _oStartDate.setText(    _oDateFormat.format( oModel.getStart() ) );
      _oReoccurTime.setText( _oTimeFormat.format(  oModel.getStart() ) );                              
   
      // A ticked box expects the section to exist; ticking it in actionPerformed or
      // populateDefaults is what builds the section.
      if ( _oAdvCheckBox.isSelected() )
      {         
         _oAdvContainer.populateFromDb( oModel );
         _bAdvContainerDbDirty = false;
      }
      else
         _bAdvContainerDbDirty = true;
   }
   
   /**
    * The start is parsed before the subclass fields, so a bad date fails first. JobAccess is
    * called only after every part has filled the model.
    */
   public void save( JobModelW oModel )
      throws ServerTxException, AppBaseException
    {
       JobAccess oJobAccess = new JobAccess();
       
       try
       {
          // Joined to match _oDateParse. Text in any other shape raises AppErrorException.
          String sTest = _oStartDate.getText().trim() + " " + _oReoccurTime.getText().trim();
          oModel.setStart( _oDateParse.parse(sTest) );
       }
       catch ( ParseException e )
       {
          throw new AppErrorException( "Start Date not in proper format" );          
       }

       specializedSave( oModel );      
       // A hidden but built section is still saved; only a dropped section is skipped.
       if ( _oAdvContainer != null )
          _oAdvContainer.save( oModel );                   
         
         try
         {
            // Warnings from the update are rewrapped as AppWarningException for the web layer.
            oJobAccess.updateJobTX( oModel, 3 );
         }  
	      catch ( InternalAppWarningException e )
	      {
	         throw new AppWarningException(e);
	      }
    }
    
    public void save( long lJobId ) 
       throws ServerTxException, AppBaseException
    {
       save( new JobModelW( lJobId ) );
    }
    
    abstract protected void specializedSave( JobModelW oModel )
       throws AppBaseException;
    
    /**
     * Nothing to clear for pattern schedules
     */ 
    public void clear()
    {               
    }    

   /**
    * Called when the advanced check box or the advanced scheduling button is clicked
    */
   public synchronized void actionPerformed(ActionEvent e)
   {
      if ( e.getSource() == _oAdvCheckBox )
      {      
         if ( _oAdvCheckBox.isSelected() )
         {
            try 
            {
               // The first tick builds the section and fills it from the loaded job or from
               // defaults. Later ticks reuse it and reload only when a job was loaded while it was
               // not shown.
               if ( _oAdvContainer == null )
               {                           
                  _oAdvContainer = 
                     new AdvancedPatternContainer( _oAppInstance, _lCurrentJobId );                
                  
                  _oAdvContainerWrapper.add( _oAdvContainer );                 
                  if ( !_bPopulateDb )
                     _oAdvContainer.populateDefaults();
                  else
                     _oAdvContainer.populateFromDb();           
               }
               else
               {
                  if ( _bAdvContainerDbDirty ) 
                     _oAdvContainer.populateFromDb();
                     
                  _oAdvContainerWrapper.setVisible( true );
               }            
            }
            catch (ServerTxException e1)
            {
               // A load failure is logged, the section is dropped and the box unticked, so nothing
               // unloaded is saved and the next tick builds and loads it again.
               AppLog.logMsg( e1 );
               if ( _oAdvContainer != null )
                  _oAdvContainerWrapper.remove( _oAdvContainer );
               _oAdvContainer = null;
               _oAdvCheckBox.setSelected( false );
            }
            
            // Cleared because the section now matches the loaded job or has been dropped.
            _bAdvContainerDbDirty = false;
         }
         else 
         {
            // Unticking only hides the section. Its container and edits remain and are still
            // saved.
            _oAdvContainerWrapper.setVisible( false );
         }
      }
      else if ( e.getSource() == _oIncludeExcludeBtn )
      {
         // The adapter is given this tab and its grandparent, which must be a ConfigSchedRulePanel
         // or the cast fails. Later clicks reopen a closed window or bring an open one to the
         // front.
         if ( _oIncludeExcludeWindowAdapter == null )
            _oIncludeExcludeWindowAdapter = 
               new IncludeExcludeWindowAdapter( 
                  this, (ConfigSchedRulePanel) getParent().getParent() );
         else if ( _oIncludeExcludeWindowAdapter.isWindowClosed() )
            _oIncludeExcludeWindowAdapter.reopen();
         else
            _oIncludeExcludeWindowAdapter.popToTop();                                                           
      }
   }
      
   /**
    * Label for the time field; override to rename it.
    */
   protected String getTimeLabelName()
   {
      return "Start Time:";
   }   
}
