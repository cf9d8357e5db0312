/*
 * Wraps JobGroupConfigPanelCore in a LazyContainer built with STRONG_REF: initComponents creates
 * and adds the core, and each selection, after the base-class call, reloads the group list through
 * the core's refreshUI.
 */
package dranovel.jobserver.webapp.sysadmin;

import dranovel.wgf.base.LazyContainer;

class JobGroupConfigPanel extends LazyContainer
{
   private SysAdminInstance _oAppInstance = null;
   private JobGroupConfigPanelCore _oCore = null;

   private JobGroupConfigPanel(){}

   public JobGroupConfigPanel(SysAdminInstance oApp)
   {
      super(STRONG_REF);
      _oAppInstance = oApp;
   }

   public void initComponents()
   {
      _oCore = new JobGroupConfigPanelCore(_oAppInstance);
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
