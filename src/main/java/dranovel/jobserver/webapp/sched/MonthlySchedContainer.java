/*
 * Builds the monthly pattern schedule form and converts it to and from the job model's three
 * numeric fields. The constructor runs myInit once. It first adds the parent's start-date row,
 * then an every-N-months field, 31 day check boxes in three grid rows, five rule drop-downs and
 * finally the parent's advanced section. specializedSave packs the form: field0 holds the month
 * interval, and field1 holds a binary string made of a marker bit plus one bit per day. field2
 * holds the chosen rule codes as two-digit pairs behind a leading 1, and populateFromDb unpacks
 * the same layout. The drop-downs share one label list from populateMonthlyRuleModels, which must
 * run before they are created.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.GroupBox;

import java.beans.PropertyChangeEvent;
import java.util.Date;

import nextapp.echo.CheckBox;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.SelectField;
import nextapp.echo.SelectFieldModel;
import nextapp.echo.TextField;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorException;

/**
 * Monthly tab of the pattern schedule editor. The parent supplies the start date and time, the
 * save sequence and the advanced settings.
 */
public class MonthlySchedContainer extends PatternSchedContainer 
{
   /**
    * Month interval field, limited to three characters. Any value below 1 is saved as 1.
    */
   private TextField _oEveryXMonths = new TextField();
   /** One check box per day of the month */
   private CheckBox  _oBoxAr[] = new CheckBox[31];   
   /**
    * Five rule pickers. List position 0 means no rule, and specializedSave skips pickers left
    * there.
    */
   private SelectField _oSelectMonthlyRule[] = new SelectField[5];
   /**
    * One model per picker, each built from the same 51 labels by populateMonthlyRuleModels.
    */
   private SelectFieldModel _oSelectMonthlyRuleModel[] = new SelectFieldModel[5];   
   /**
    * Maps a picker's list position to the rule code stored in field2. It is filled as the identity
    * for all 51 positions, so position 12 stores code 12.
    */
   private int []_iMonthlyRuleAr = null;  
         
   public MonthlySchedContainer( SchedInstance oAppInstance, Date oDefaultStartTime  )
   {       
      super(  oAppInstance, oDefaultStartTime  );  
      
      myInit();                  
   }
   
   /**
    * Adds widgets in display order. super.myInit must run first so the start row sits above the
    * monthly fields, and initAdvancedGui runs last so the advanced section ends the tab.
    */
   protected void myInit()
   {                      
      super.myInit();
      
      add( Filler.createHorizontalStrut( 5) );
      add( new Label( "Every" ) );
      _oEveryXMonths.setColumns(3);
      _oEveryXMonths.setMaximumLength( 3 );     
      add(_oEveryXMonths);      
      add( new Label( "Month(s)" ) );      
      add( Filler.createVerticalStrut(10) );
        
      // Box iIndex shows day iIndex + 1, so _oBoxAr[0] is day 1 and _oBoxAr[30] is day 31.
      for ( int iIndex = 0; iIndex < 31; iIndex++ )
      {
         _oBoxAr[ iIndex ] = new CheckBox();
         _oBoxAr[ iIndex ].setText( String.valueOf( iIndex + 1 ) );                  
      }    
      //---------------------------------------------------
      //First row of checkboxes (days 1 - 10)
      //---------------------------------------------------
      int iGridStart = 0;
      // Rows hold days 1-10, 11-20 and 21-31. Each row restarts at column 0, so the third row is
      // one cell wider than the others.
      int iGridEnd = 10;   
      int iGridCell = 0;
      int iGridRow = 0;
      
      //this grid is so we can have a group box with a title around the check boxs
      Grid oOutterGrid = new Grid();
      
      Grid oFormatGrid = new Grid();
      oFormatGrid.setCellMargin(4);
      
      for ( int iIndex = iGridStart; iIndex < iGridEnd; iIndex++, iGridCell++ )
         oFormatGrid.add( iGridCell, iGridRow, _oBoxAr[ iIndex ] );            
                        
      //Second row of checkboxes (days 11 - 20)
      iGridStart = 10;
      iGridEnd = 20;
      iGridCell = 0;
      iGridRow++;
      for ( int iIndex = iGridStart; iIndex < iGridEnd; iIndex++, iGridCell++ )
         oFormatGrid.add( iGridCell, iGridRow, _oBoxAr[ iIndex ] );                    
            

      //Third row of checkboxes (days 21 - 31)
      iGridStart = 20;
      iGridEnd = 31;
      iGridCell = 0;
      iGridRow++;
      for ( int iIndex = iGridStart; iIndex < iGridEnd; iIndex++, iGridCell++ )
         oFormatGrid.add( iGridCell, iGridRow, _oBoxAr[ iIndex ] );         
      
      
      //---------------------------------------------------
      //Give the boxes a bounding box around them
      //---------------------------------------------------
      GroupBox oGroupBox = new GroupBox();
      oGroupBox.setTitle( "Days of the Month" );
      
      oGroupBox.add( oFormatGrid );
      oOutterGrid.add( 0,0, oGroupBox );                  
      add( oOutterGrid );      
      add( Filler.createVerticalStrut(15) );
      add( new Label( "(Select up to 5 Business Rules)" ) );
      add( Filler.createVerticalStrut(5) );
            
      // The models must exist before the select fields below are built from them.
      populateMonthlyRuleModels();
      
      int iIndex = 0;
      _oSelectMonthlyRule[ iIndex ] = new SelectField( _oSelectMonthlyRuleModel[ iIndex ] );                  
      add( _oSelectMonthlyRule[ iIndex ] );
      add( Filler.createVerticalStrut(5) );
      iIndex++;
      _oSelectMonthlyRule[ iIndex ] = new SelectField( _oSelectMonthlyRuleModel[ iIndex ] );                  
      add( _oSelectMonthlyRule[ iIndex ] );      
      add( Filler.createVerticalStrut(5) );
      iIndex++;
      _oSelectMonthlyRule[ iIndex ] = new SelectField( _oSelectMonthlyRuleModel[ iIndex ] );                  
      add( _oSelectMonthlyRule[ iIndex ] );      
      add( Filler.createVerticalStrut(5) );
      iIndex++;
      _oSelectMonthlyRule[ iIndex ] = new SelectField( _oSelectMonthlyRuleModel[ iIndex ] );                  
      add( _oSelectMonthlyRule[ iIndex ] ); 
      add( Filler.createVerticalStrut(5) );
      iIndex++;
      _oSelectMonthlyRule[ iIndex ] = new SelectField( _oSelectMonthlyRuleModel[ iIndex ] );                  
      add( _oSelectMonthlyRule[ iIndex ] ); 
      add( Filler.createVerticalStrut(5) );
      // Adds the advanced check box and its wrapper below the rules. The parent's load, save and
      // click handling use these widgets.
      initAdvancedGui();      
   }
   
   public void propertyChange( PropertyChangeEvent oEvent)
   {
      
   }
   
   /**
    * Runs the parent's reset of the start fields and, if asked, the advanced section. It then sets
    * a one-month interval, ticks day 1 and puts every picker on no rule.
    */
   public void populateDefaults( boolean bPopulateAdvanced )
      throws ServerTxException
   {
      super.populateDefaults( bPopulateAdvanced );
      _oEveryXMonths.setText( "1" );
      _oBoxAr[0].setSelected(true);   
      for ( int iIndex = 0; iIndex < 5; iIndex++ )
         _oSelectMonthlyRule[ iIndex ].setSelectedIndex( 0 );
   }
   
   public void populateFromDb( JobModelRO oModel )
   	throws ServerTxException
   {
      
      // The parent fills the start fields and records the job id before the monthly fields are
      // unpacked.
      super.populateFromDb( oModel );

         _oEveryXMonths.setText( String.valueOf( oModel.getField0() ) );               
         String sBinString = null;
         
         // -1 means no day pattern was stored. Both -1 and any string that is not exactly 32
         // digits fall back to the marker plus day 1 only. A save with no days and no rules writes
         // a 63-digit pattern, which lands in this fallback and reloads as day 1 alone.
         if ( oModel.getField1() != -1 )
            sBinString = Long.toBinaryString( oModel.getField1() );
         else
            sBinString = "11000000000000000000000000000000";
            
         if ( sBinString.length() != 32 )
            sBinString = "11000000000000000000000000000000";
         
         //skip over first bit since just there to avoid droping leading zeros
         for ( int iIndex = 1; iIndex < 32; iIndex++ )
         {
            // Digit i sets box i - 1, so digit 1 is day 1 and digit 31 is day 31.
            if ( sBinString.charAt( iIndex ) == '1' )
               _oBoxAr[ iIndex - 1 ].setSelected( true );
            else
               _oBoxAr[ iIndex - 1 ].setSelected( false );         
         }
         
         // Resets all pickers first so those beyond the stored pairs show no rule.
         for ( int iIndex = 0; iIndex < 5; iIndex++ )
            _oSelectMonthlyRule[ iIndex ].setSelectedIndex( 0 );
         
         // Example: 11201 puts pair 12 into the first picker and pair 01 into the second. The
         // leading 1 keeps a first pair such as 01 from losing its zero. Each pair is used
         // directly as a list position, which relies on the code map being the identity.
         if ( oModel.getField2() != -1 )
         {
            //convert number into list of indexs
            int iIndex = 0;
            String sLong = Long.toString( oModel.getField2() );
            for ( int iIndex2 = 1; iIndex2 < sLong.length(); iIndex2+=2, iIndex++ )
               _oSelectMonthlyRule[ iIndex ].setSelectedIndex( 
                  Integer.parseInt( sLong.substring(iIndex2, iIndex2+2) ) );            
         }                            
   }

   /**
    * Writes schedule type 3 and the three monthly fields. Only a non-numeric interval is rejected,
    * and it is reported as AppErrorException.
    */
   public void specializedSave( JobModelW oModel )
   	throws AppBaseException
   {
      oModel.setSched( 3 );
            
      try 
      {
         // Text that is not a whole number throws here, and the catch below turns that into the
         // save error.
         long lEveryXMonths = Long.parseLong( _oEveryXMonths.getText() );
         
         if ( lEveryXMonths < 1 )
            lEveryXMonths = 1;
   
         oModel.setField0( lEveryXMonths );
   
         long lVal = -1;
         // The leading 1 keeps the string at 32 digits, so unticked early days survive the round
         // trip. For example, ticking days 1 and 3 gives 1101 followed by 28 zeros.
         String sbin = "1";      
         boolean bDaySelected = false;
         for ( int iIndex = 0; iIndex < 31; iIndex++ )
         {         
            if ( _oBoxAr[ iIndex ].isSelected() )
            {
               bDaySelected = true;
               sbin += "1";
            }
            else
               sbin += "0";
         }
    
         //selected rules are stored as two digit pairs behind a leading 1
         String sRules = "1";
         for ( int iIndex = 0; iIndex < 5; iIndex++ )
         {                
            if( _oSelectMonthlyRule[ iIndex ].getSelectedIndex() != 0 )
            {
               // Positions are mapped to codes and padded to two digits. Second Monday (code 12)
               // and then First Sunday (code 1) give 11201. Empty pickers are skipped, so rules in
               // the second and fourth pickers reload into the first and second.
               int iTemp = _iMonthlyRuleAr[ _oSelectMonthlyRule[ iIndex ].getSelectedIndex() ];
               if ( iTemp < 10 )
                  sRules += "0"+ iTemp;
                  
               else 
                  sRules += iTemp;                
            }                  
         }    
         // With no day and no rule chosen, 31 more digits are appended. This makes a 63-digit
         // value that still fits in a long.
         if ( sRules.length() == 1 && !bDaySelected )
            sbin += "1000000000000000000000000000000";
         
         oModel.setField1( Long.parseLong( sbin,2 ) );
         
         // A lone leading 1 means no rule was chosen. It is stored as -1, the value populateFromDb
         // checks for.
         if ( sRules.length()  == 1 )
            oModel.setField2( -1 );         
         else
            oModel.setField2( Long.parseLong( sRules ) );                
      }        
      catch( NumberFormatException e )
      {
         throw new AppErrorException( "Every X Months not valid number");      
      }                  
   }
   
   /**
    * Builds the 51 rule labels. Position 0 is no rule, positions 1-40 give ten rules for each of
    * weeks one to four (seven weekdays, then first weekday, first weekend and first day), and
    * 41-50 are the last-of-month rules. Label order is the stored code, so inserting a label
    * shifts every later code.
    */
   private void populateMonthlyRuleModels()
   {
      final int iLenght = 51;
      String sArray[] = new String[ iLenght ];
   
      _iMonthlyRuleAr = new int[ iLenght ];
      for ( int iIndex = 0; iIndex < iLenght; iIndex++ )
         _iMonthlyRuleAr[ iIndex ] = iIndex;
         
      int iIndex = 0;
      sArray[ iIndex++ ] = "Not Selected";
      sArray[ iIndex++ ] = "First Sunday";
      sArray[ iIndex++ ] = "First Monday";
      sArray[ iIndex++ ] = "First Tuesday";
      sArray[ iIndex++ ] = "First Wednesday";
      sArray[ iIndex++ ] = "First Thursday";
      sArray[ iIndex++ ] = "First Friday";
      sArray[ iIndex++ ] = "First Saturday";
      sArray[ iIndex++ ] = "First Week - First Weekday";
      sArray[ iIndex++ ] = "First Week - First Weekend";
      sArray[ iIndex++ ] = "First Week - First Day";                                 
      sArray[ iIndex++ ] = "Second Sunday";
      sArray[ iIndex++ ] = "Second Monday";
      sArray[ iIndex++ ] = "Second Tuesday";
      sArray[ iIndex++ ] = "Second Wednesday";
      sArray[ iIndex++ ] = "Second Thursday";
      sArray[ iIndex++ ] = "Second Friday";
      sArray[ iIndex++ ] = "Second Saturday";
      sArray[ iIndex++ ] = "Second Week - First Weekday ";
      sArray[ iIndex++ ] = "Second Week - First Weekend";
      sArray[ iIndex++ ] = "Second Week - First Day";                                 
      sArray[ iIndex++ ] = "Third Sunday";
      sArray[ iIndex++ ] = "Third Monday";
      sArray[ iIndex++ ] = "Third Tuesday";
      sArray[ iIndex++ ] = "Third Wednesday";
      sArray[ iIndex++ ] = "Third Thursday";
      sArray[ iIndex++ ] = "Third Friday";
      sArray[ iIndex++ ] = "Third Saturday";
      sArray[ iIndex++ ] = "Third Week - First Weekday";
      sArray[ iIndex++ ] = "Third Week - First Weekend";
      sArray[ iIndex++ ] = "Third Week - First Day";                                 
      sArray[ iIndex++ ] = "Fourth Sunday";
      sArray[ iIndex++ ] = "Fourth Monday";
      sArray[ iIndex++ ] = "Fourth Tuesday";
      sArray[ iIndex++ ] = "Fourth Wednesday";
      sArray[ iIndex++ ] = "Fourth Thursday";
      sArray[ iIndex++ ] = "Fourth Friday";
      sArray[ iIndex++ ] = "Fourth Saturday";  
      sArray[ iIndex++ ] = "Fourth Week - First Weekday";
      sArray[ iIndex++ ] = "Fourth Week - First Weekend";
      sArray[ iIndex++ ] = "Fourth Week - First Day";                                          
      sArray[ iIndex++ ] = "Last Sunday";
      sArray[ iIndex++ ] = "Last Monday";
      sArray[ iIndex++ ] = "Last Tuesday";
      sArray[ iIndex++ ] = "Last Wednesday";
      sArray[ iIndex++ ] = "Last Thursday";
      sArray[ iIndex++ ] = "Last Friday";
      sArray[ iIndex++ ] = "Last Saturday";  
      sArray[ iIndex++ ] = "Last Weekday";
      sArray[ iIndex++ ] = "Last Weekend";      
      sArray[ iIndex++ ] = "Last Day";            
         
      // Each picker gets its own model over the shared label array.
      for ( int iIndex2 = 0; iIndex2 < 5; iIndex2++ )                              
         _oSelectMonthlyRuleModel[ iIndex2 ] = new DefaultSelectFieldModel( sArray );              
   }
}
