package dranovel.jobserver.webapp.track;

import nextapp.echo.ContentPane;
import nextapp.echo.Insets;

import dranovel.jobserver.webapp.common.LookFeel;

/**
 * Content pane of the tracker window: adds the job log tab panel with 10-unit insets on the app
 * background.
 */
class TrackAppPane extends ContentPane {
   private TrackInstance _oAppInstance = null;

   public TrackAppPane(TrackInstance oai) {
      // Application instance
      _oAppInstance = oai;

      // Format main Content
      setInsets( new Insets(10, 10) );
      setBackground(LookFeel.APP_BG_COLOR);

      // Add top level tabbed panel
      add(new JobLogPanelTab(_oAppInstance));
   }

}
