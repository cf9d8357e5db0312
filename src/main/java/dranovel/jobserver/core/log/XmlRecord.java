package dranovel.jobserver.core.log;

public class XmlRecord
{
   public static final int ERROR = 1;
   public static final int WARNING = 2;
   public static final int INFO = 3;

   private XmlRecord()
   {
     
   }

   /**
    * Any level other than INFO or WARNING produces an error element. Example: getXML(INFO, 5,
    * "a<b", null) gives <info time="5" msg="a&lt;b" /> with a line break after each attribute.
    */
   public static String getXML(int level, long time, String msg, String ex)
   {
      StringBuffer sb = new StringBuffer();
      if (level == INFO)
         sb.append("<info");
      else if (level == WARNING)
         sb.append("<warn");
      else
        sb.append("<error");

      sb.append(" time=\"" + time + "\"\n");
      // A null msg is written as the text null.
      sb.append(" msg=\"" + escapeAttr(msg) + "\"\n");
      if ( ex != null )
        sb.append(" excep=\"" + escapeAttr(ex) + "\"\n");
      sb.append(" />");
      return sb.toString();
   }

   // escapes characters that would break an XML attribute value; null stays null
   private static String escapeAttr(String s)
   {
      if (s == null)
         return null;
      // The ampersand is replaced first, so the entities added by the later replacements are not
      // escaped again.
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
   }
}
