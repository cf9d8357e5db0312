/*
 * Holds a JobGroupEditPanelCore inside a LazyContainer built with STRONG_REF; initComponents
 * creates and adds the core, and selectionChange, after the base-class call, asks the core to
 * refreshUI whenever the panel is selected.
 */
package dranovel.jobserver.webapp.sysadmin;

import dranovel.wgf.base.LazyContainer;

class JobGroupEditPanel extends LazyContainer
{
   private SysAdminInstance _oAppInstance = null;
   private JobGroupEditPanelCore _oCore = null;

   private JobGroupEditPanel(){}

   public JobGroupEditPanel(SysAdminInstance oApp)
   {
      super(STRONG_REF);
      _oAppInstance = oApp;
   }

   public void initComponents()
   {
      _oCore = new JobGroupEditPanelCore(_oAppInstance);
      add(_oCore);
   }

   /**
    * @see dranovel.wgf.base.SelectableViewListener#selectionChange
    */
   public void selectionChange(boolean bSelected)
   {
      super.selectionChange(bSelected);
      if(bSelected)
         _oCore.refreshUI();
   }

}
