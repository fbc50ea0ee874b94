/*
 * Rewrites matches of a compiled pattern inside text, shortening long matched URLs, and has a main
 * entry that installs a fresh default SSL socket factory before printing the result of fetching a
 * URL through Functions.getURL.
 */
package wfr;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import unnamed.a;

import wfr.util.Functions;

class Test
{
  private static final Pattern URLpattern= Pattern.compile(a.a(""),Pattern.CASE_INSENSITIVE);
  private static String processText(String text,int maxlen)
  {
    final Matcher matcher=URLpattern.matcher(text);
    StringBuffer modifyTextBuffer=new StringBuffer();
    // side is a third of maxlen, so a shortened match keeps only the start and end of group 3;
    // with maxlen 30, the first 10 and last 10 characters of group 3 survive.
    int side= maxlen/3;
    while(matcher.find())
    {
      String textToLink= matcher.group(2)+matcher.group(3);
      String url= matcher.group(2)+matcher.group(3);
      if (textToLink.length()>maxlen)
      {
        textToLink= matcher.group(2)+matcher.group(3).substring(0,side)+a.a("")+matcher.group(3).substring(matcher.group(3).length()-side);
      }
      textToLink= matcher.group(1)+a.a("")+url+a.a("")+textToLink+a.a("")+ matcher.group(4);
      // quoteReplacement keeps any $ or backslash in the link from being read as a group reference
      // by appendReplacement.
      matcher.appendReplacement(modifyTextBuffer,Matcher.quoteReplacement(textToLink));
    }
    matcher.appendTail(modifyTextBuffer);
    return modifyTextBuffer.toString();
  }


  // Installs a default SSL socket factory that validates certificates against the platform's trust store.
  public static void acceptSSL() {
    try {
      SSLContext sc = SSLContext.getInstance(a.a(""));
      sc.init(null, null, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc
          .getSocketFactory());
    } catch (Exception e) {}
  }




  public static void main(String[] args) throws Exception
  {
    System.out.println(a.a(""));
    // Runs before the fetch because HttpsURLConnection instances created afterwards take the new
    // default factory.
    acceptSSL();
    System.out.print(Functions.getURL(a.a("")));

  }
}
