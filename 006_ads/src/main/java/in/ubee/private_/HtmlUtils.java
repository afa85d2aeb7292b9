package in.ubee.private_;

/**
 * The HTML of an ad as an AdWebView loads it.
 */
public final class HtmlUtils {

   private HtmlUtils() {
   }

   public static boolean hasVideo(String html) {
      return html.toLowerCase().contains("<video");
   }

   /**
    * A fragment of HTML is put in a page that fits the view's width, without margins; a whole page
    * stays as it is.
    */
   public static String prepareHtml(String html) {
      if (html.toLowerCase().contains("<html")) {
         return html;
      }
      return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
            + "<body style=\"margin:0;padding:0\">" + html + "</body></html>";
   }
}
