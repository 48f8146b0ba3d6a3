/*
 * Asks a remote server whether the current app's product subscription exists, by writing a
 * hand-built HTTP/1.1 POST on a raw socket and returning the outcome as a Hashtable of strings.
 * Both methods take the same path: an authentication gate, checks on the URL and an 18-digit
 * numeric app id, CmccOmpInit.checkStatus and initialize, an XML body carrying the encrypted IMSI,
 * a token and a counter, a direct or proxied send, CmccOmpInit.readResponse, and tag values cut
 * out of the reply by index search. All shared state lives in static members of CmccOmpInit and
 * CmccOmpSharedPreferences. The two methods differ only in their gate and in timing logs.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

/**
 * Has only static methods and no fields of its own; configuration, keys and connection settings
 * all come from CmccOmpInit and CmccOmpSharedPreferences.
 */
public class CmccOmpTerProductSubQuery
{
    /**
     * Every normal return has an "errorCode" entry: a local code when a check fails before or
     * during the exchange, or else the server's statuscode. When that status is "0" the method
     * also adds "substatus", "expiretime" and "errormessage", plus "pid", "apppid" and "apppdesc"
     * when substatus is "1" or "2". Exceptions other than IOException and read failures propagate
     * to the caller.
     */
    protected static Hashtable queryTerProductSubscription(String sUrl, String sAppId)
    {
        Log.v("CmccOmpTerProductSubQuery", "TerProductSubQuery is Calling");
        // Raw Hashtable, so callers get untyped keys and values; every value put into it here is a
        // String.
        Hashtable ht = new Hashtable();
        BufferedWriter out = null;
        // The gate depends on the in-app billing setting. When it equals "0", the isAuthenticated
        // flag must be set; otherwise a stored random key must be valid. Either failure returns at
        // once with "5053" and nothing else.
        if (CmccOmpInit.config.getInAppBilling().equals("0"))
        {
            if (!CmccOmpInit.isAuthenticated)
            {
                ht.put("errorCode", "5053");
                return ht;
            }
        }
        else
        {
            String sRandom = CmccOmpSharedPreferences.getRandomKey();
            // A key passes only if it is non-null, not "" or "0", and exactly 32 characters long
            // (0x20); a 31-character key, for example, fails the length check.
            if ((sRandom == null) || (sRandom.equals("")) || (sRandom.equals("0")) || (sRandom.length() != 0x20))
            {
                ht.put("errorCode", "5053");
                return ht;
            }
        }
        // The app id must be exactly 18 characters (0x12) and the URL must be non-null and
        // non-empty. These failures record "5100" and fall through to the final return rather than
        // returning here.
        if ((sUrl == null) || (sAppId == null) || (sAppId.length() != 0x12) || ("".equals(sUrl)))
        {
            ht.put("errorCode", "5100");
        }
        else
        {
            try
            {
                // The parsed value is discarded; the call only proves that the 18 characters parse
                // as a long, so "12345678901234567a", for example, ends with "5100".
                Long.parseLong(sAppId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ht.put("errorCode", "5100");
                return ht;
            }
            // A status of -1 from CmccOmpInit.checkStatus stops the query with "5251"; any other
            // value goes on to initialization.
            if (CmccOmpInit.checkStatus() == -1)
            {
                ht.put("errorCode", "5251");
            }
            else
            {
                Log.i("timestamp", " isInitSuccess  is need initialize .... cmcc omp product query ");
                // initialize runs on every query with the checked app id and the stored
                // application context; a false result records "5050" and no request is built.
                boolean isInitSuccess = CmccOmpInit.initialize(sAppId, CmccOmpInit.appContext);
                Log.i("timestamp", "isInitSuccess = " + isInitSuccess);
                if (!isInitSuccess)
                {
                    ht.put("errorCode", "5050");
                }
                else
                {
                    // The same counter value feeds both the token computation and the <counter>
                    // element, so it is read once and reused.
                    String sCounter = CmccOmpSharedPreferences.getCounter();

                    long t_y = System.currentTimeMillis();
                    Log.v("test_time", "CmccOmpTerProductSubQuery: start time 0 " + t_y);

                    // The body is built by plain string concatenation, so the numeric app id and
                    // the outputs of encrypt and createToken are inserted as they are, without XML
                    // escaping.
                    String requestBody = "<?xml version='1.0' encoding='UTF-8'?>"
                            + "<request><operation>terproductsubquery</operation>" + "<appid>" + sAppId + "</appid>" + "<encryptedimsi>"
                            + CmccOmpInit.encrypt(CmccOmpInit.getImsi(), CmccOmpInit.getDeviceId(), CmccOmpInit.cipherKey) + "</encryptedimsi>" + "<token>"
                            + CmccOmpInit.createToken(CmccOmpSharedPreferences.getTokenSeed(), sCounter, CmccOmpInit.cipherKey) + "</token>" + "<apptype>1</apptype>"
                            + "<counter>" + sCounter + "</counter>" + "</request>";

                    String globalTerProductSubQuery = CmccOmpInit.config.getGlobalTerProductSubQuery();

                    // Content-Length is taken from this character count of the body.
                    int CONTENT_LENGTH = requestBody.length();

                    long t_z = System.currentTimeMillis();
                    Log.v("test_time", "CmccOmpTerProductSubQuery: start time A " + t_z + " , Time-consuming : " + (t_z - t_y));

                    // With no network the method records "5150", the same code used for a failed
                    // response read, and never opens a socket.
                    if (CmccOmpInit.isNetworkAvailable())
                    {
                        Socket s = null;
                        try
                        {
                            // Only the host is taken from sUrl; the port comes from the configured
                            // HTTP port and the path from getGlobalTerProductSubQuery. A malformed
                            // URL throws MalformedURLException, an IOException, which lands in the
                            // "5151" handler.
                            URL terProductSubQ = new URL(sUrl);
                            String hostname = terProductSubQ.getHost();
                            Log.i("CmccOmpTerProductSubQuery", "hostname = " + hostname);
                            // A non-numeric configured port throws NumberFormatException, which
                            // neither catch block handles, so it propagates out of the method.
                            int port = Integer.parseInt(CmccOmpInit.config.getHttpPort());

                            Log.i("CmccOmpTerProductSubQuery", "port = " + port);
                            // When a proxy is in use, the socket connects to the proxy address
                            // instead of the target host.
                            if (CmccOmpInit.useProxy)
                                s = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
                            else
                            {
                                s = new Socket(hostname, port);
                            }
                            OutputStream os = s.getOutputStream();

                            out = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
                            if (CmccOmpInit.useProxy)
                            {
                                Log.i("CmccOmpTerProductSubQuery", "POST http://" + hostname + ":" + port + globalTerProductSubQuery + " HTTP/1.1\r\n");
                                out.write("POST http://" + hostname + ":" + port + globalTerProductSubQuery + " HTTP/1.1\r\n");
                            }
                            else
                            {
                                out.write("POST " + globalTerProductSubQuery + " HTTP/1.1\r\n");
                            }
                            // Each header line ends in CRLF, and the bare CRLF written after the
                            // headers separates them from the body, as HTTP/1.1 requires.
                            out.write("Content-type: application/x-java-serialized-object\r\n");
                            out.write("Cache-Control: no-cache\r\n");
                            out.write("Pragma: no-cache\r\n");
                            out.write("User-Agent: Java/1.5.0_07\r\n");
                            out.write("Host: " + hostname + ":" + port + "\r\n");
                            out.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
                            out.write("Connection: keep-alive\r\n");
                            out.write("Content-Length: " + CONTENT_LENGTH + "\r\n");
                            out.write("\r\n");
                            out.write(requestBody);
                            CmccOmpInit.logMessage("已定购产品查询请求", requestBody, 1);
                            // The BufferedWriter holds all the writes, so nothing reaches the
                            // socket until this flush, and the response must not be read before
                            // it.
                            out.flush();

                            //接收连接响应数据包
                            String sString;
                            try
                            {
                                String sResult;
                                int[] iEndIndex = new int[1];
                                InputStream is = s.getInputStream();
                                // readResponse returns the raw reply bytes and writes an index
                                // into the string through the one-element iEndIndex array, which
                                // serves as an out parameter.
                                byte[] str_byte = CmccOmpInit.readResponse(is, iEndIndex);
                                sString = new String(str_byte, "UTF-8");
                                long t_n = System.currentTimeMillis();
                                Log.v("test_time", "CmccOmpTerProductSubQuery: start time D " + t_n + " , Time-consuming : " + (t_n - t_z));

                                CmccOmpInit.logMessage("已定购产品查询应答", sString, 0);
                                // The trimmed body is not used; the full response is parsed below
                                sResult = sString.substring(iEndIndex[0]);
                                sResult = sString.replaceAll(" ", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i("CmccOmpTerProductSubQuery", "e = " + e.toString());
                                ht.put("errorCode", "5150");
                                return ht;
                            }
                            // The reply is parsed by finding literal tag strings rather than with
                            // an XML parser, so attributes, spaces inside tags or different case
                            // would not match. A reply with no <statuscode> tag records "5200".
                            if (sString.contains("<statuscode>"))
                            {
                                StringBuffer sbLoadXml = new StringBuffer();
                                sbLoadXml.delete(0, sbLoadXml.length());
                                sbLoadXml.append(sString);
                                // Each number added to a start index is the length of its opening
                                // tag: "<statuscode>" has 12 characters, so statuscodeHead + 12 is
                                // the first character of the value. Each indexOf finds only the
                                // first occurrence.
                                int statuscodeHead = sbLoadXml.indexOf("<statuscode>");
                                int statuscodeTail = sbLoadXml.indexOf("</statuscode>");
                                String statuscode = sbLoadXml.substring(statuscodeHead + 12, statuscodeTail);
                                // The server's statuscode replaces errorCode as it stands, so a
                                // successful query reports errorCode "0".
                                ht.put("errorCode", statuscode);
                                if (statuscode.equals("0")) {
                                    int substatusHead = sbLoadXml.indexOf("<substatus>");
                                    int substatusTail = sbLoadXml.indexOf("</substatus>");
                                    String substatus = sbLoadXml.substring(substatusHead + 11, substatusTail);					//定购信息
                                    ht.put("substatus", substatus);
                                    // Product fields are read only for substatus "1" or "2". Here
                                    // pid and apppid are cut out without a presence check, while
                                    // apppdesc is optional and defaults to "".
                                    if ((substatus.equals("1")) || (substatus.equals("2")))
                                    { // 订购信息
                                        // Here the tag length (5 for "<pid>") is added before the
                                        // substring call instead of inside it, which has the same
                                        // effect.
                                        int pidHead = sbLoadXml.indexOf("<pid>") + 5;
                                        int pidTail = sbLoadXml.indexOf("</pid>");
                                        String pid = sbLoadXml.substring(pidHead, pidTail);
                                        ht.put("pid", pid);
                                        int apppidHead = sbLoadXml.indexOf("<apppid>") + 8;
                                        int apppidTail = sbLoadXml.indexOf("</apppid>");
                                        String apppid = sbLoadXml.substring(apppidHead, apppidTail);
                                        ht.put("apppid", apppid);
                                        if (sbLoadXml.toString().contains("<apppdesc>"))
                                        {
                                            int apppdescHead = sbLoadXml.indexOf("<apppdesc>") + 10;
                                            int apppdescTail = sbLoadXml.indexOf("</apppdesc>");
                                            String apppdesc = sbLoadXml.substring(apppdescHead, apppdescTail);
                                            ht.put("apppdesc", apppdesc);
                                        }
                                        else
                                        {
                                            ht.put("apppdesc", "");
                                        }
                                    }
                                    // expiretime and errormessage are read for any substatus once
                                    // statuscode is "0". A missing expiretime becomes "", but
                                    // errormessage has no default.
                                    if (sbLoadXml.toString().contains("<expiretime>"))
                                    {
                                        int expiretimeHead = sbLoadXml.indexOf("<expiretime>") + 12;
                                        int expiretimeTail = sbLoadXml.indexOf("</expiretime>");
                                        String expiretime = sbLoadXml.substring(expiretimeHead, expiretimeTail);
                                        ht.put("expiretime", expiretime);
                                    }
                                    else
                                    {
                                        ht.put("expiretime", "");
                                    }
                                    int errormessageHead = sbLoadXml.indexOf("<errormessage>") + 14;
                                    int errormessageTail = sbLoadXml.indexOf("</errormessage>");
                                    String errormessage = sbLoadXml.substring(errormessageHead, errormessageTail);
                                    ht.put("errormessage", errormessage);
                                }
                            }
                            else
                            {
                                ht.put("errorCode", "5200");
                            }
                        }
                        catch (IOException e)
                        {
                            // I/O failures while connecting or sending, including a malformed URL,
                            // return "5151". The finally blocks close the writer before the return
                            // takes effect.
                            try
                            {
                                e.printStackTrace();
                                ht.put("errorCode", "5151");
                                return ht;
                            }
                            finally
                            {
                                if (out != null)
                                    try
                                    {
                                        out.close();
                                    }
                                    catch (IOException e1)
                                    {
                                        e1.printStackTrace();
                                    }
                            }
                        }
                        finally
                        {
                            // Closing the writer also closes the socket's output stream, and with
                            // it the socket. This runs on every exit from the try, early returns
                            // included, but only once the writer exists.
                            if (out != null)
                            {
                                try
                                {
                                    out.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        ht.put("errorCode", "5150");
                    }
                }
            }
        }
        // Paths that recorded a code without returning, such as "5100", "5251", "5050", "5150",
        // "5200" or the server's status, all end here.
        return ht;
    }

    /**
     * Does the same exchange and parsing as queryTerProductSubscription, but its gate requires
     * only CmccOmpInit.isAuthenticated, whatever the in-app billing setting, and it writes no
     * timing logs.
     */
    protected static Hashtable querySimpleTerProductSubscription(String sUrl, String sAppId)
    {
        Log.v("CmccOmpTerProductSubQuery", "TerProductSubQuery is Calling");
        Hashtable ht = new Hashtable();
        BufferedWriter out = null;
        // The stored random key is never consulted here; an unauthenticated state returns "5053"
        // at once.
        if (!CmccOmpInit.isAuthenticated)
        {
            ht.put("errorCode", "5053");
            return ht;
        }
        // Same input rules as the other method: a non-empty URL and an 18-character (0x12) app id,
        // or else "5100".
        if ((sUrl == null) || (sAppId == null) || (sAppId.length() != 0x12) || ("".equals(sUrl)))
        {
            ht.put("errorCode", "5100");
        }
        else
        {
            try
            {
                // Rejects app ids whose 18 characters do not parse as a long, returning "5100".
                Long.parseLong(sAppId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ht.put("errorCode", "5100");
                return ht;
            }
            if (CmccOmpInit.checkStatus() == -1)
            {
                ht.put("errorCode", "5251");
            }
            else
            {
                Log.i("timestamp", " isInitSuccess  is need initialize .... cmcc omp product query ");
                // Initialization repeats on every call; a failure records "5050" and reaches the
                // final return.
                boolean isInitSuccess = CmccOmpInit.initialize(sAppId, CmccOmpInit.appContext);
                Log.i("timestamp", "isInitSuccess = " + isInitSuccess);
                if (!isInitSuccess)
                {
                    ht.put("errorCode", "5050");
                }
                else
                {
                    String sCounter = CmccOmpSharedPreferences.getCounter();

                    // Built the same way as the request in queryTerProductSubscription, with the
                    // counter read just above used for both the token and the <counter> element.
                    String requestBody = "<?xml version='1.0' encoding='UTF-8'?>"
                            + "<request><operation>terproductsubquery</operation>" + "<appid>" + sAppId + "</appid>" + "<encryptedimsi>"
                            + CmccOmpInit.encrypt(CmccOmpInit.getImsi(), CmccOmpInit.getDeviceId(), CmccOmpInit.cipherKey) + "</encryptedimsi>" + "<token>"
                            + CmccOmpInit.createToken(CmccOmpSharedPreferences.getTokenSeed(), sCounter, CmccOmpInit.cipherKey) + "</token>" + "<apptype>1</apptype>"
                            + "<counter>" + sCounter + "</counter>" + "</request>";
                    String globalTerProductSubQuery = CmccOmpInit.config.getGlobalTerProductSubQuery();

                    int CONTENT_LENGTH = requestBody.length();

                    // Without a network the result is "5150" and no socket is opened.
                    if (CmccOmpInit.isNetworkAvailable())
                    {
                        Socket s = null;
                        try
                        {
                            // The host comes from sUrl, the port from configuration and the path
                            // from getGlobalTerProductSubQuery. A malformed URL ends in the "5151"
                            // handler, and a non-numeric port propagates as NumberFormatException.
                            URL terProductSubQ = new URL(sUrl);
                            String hostname = terProductSubQ.getHost();
                            Log.i("CmccOmpTerProductSubQuery", "hostname = " + hostname);
                            int port = Integer.parseInt(CmccOmpInit.config.getHttpPort());

                            Log.i("CmccOmpTerProductSubQuery", "port = " + port);

                            if (CmccOmpInit.useProxy)
                                s = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
                            else
                            {
                                s = new Socket(hostname, port);
                            }
                            OutputStream os = s.getOutputStream();

                            out = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));
                            // Proxied requests use the absolute-form request line; direct ones
                            // send only the path.
                            if (CmccOmpInit.useProxy)
                            {
                                Log.i("CmccOmpTerProductSubQuery", "POST http://" + hostname + ":" + port + globalTerProductSubQuery + " HTTP/1.1\r\n");
                                out.write("POST http://" + hostname + ":" + port + globalTerProductSubQuery + " HTTP/1.1\r\n");
                            }
                            else
                            {
                                out.write("POST " + globalTerProductSubQuery + " HTTP/1.1\r\n");
                            }
                            out.write("Content-type: application/x-java-serialized-object\r\n");
                            out.write("Cache-Control: no-cache\r\n");
                            out.write("Pragma: no-cache\r\n");
                            out.write("User-Agent: Java/1.5.0_07\r\n");
                            out.write("Host: " + hostname + ":" + port + "\r\n");
                            out.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
                            out.write("Connection: keep-alive\r\n");
                            out.write("Content-Length: " + CONTENT_LENGTH + "\r\n");
                            out.write("\r\n");
                            out.write(requestBody);
                            CmccOmpInit.logMessage("已定购产品查询请求", requestBody, 1);
                            // The flush pushes the buffered request onto the socket, and it must
                            // happen before the response is read.
                            out.flush();

                            String sString;
                            //接收连接响应数据包
                            try
                            {
                                String sResult;
                                int[] iEndIndex = new int[1];
                                InputStream is = s.getInputStream();
                                // readResponse returns the raw bytes, which are decoded as UTF-8,
                                // and writes an index into iEndIndex[0].
                                byte[] str_byte = CmccOmpInit.readResponse(is, iEndIndex);
                                sString = new String(str_byte, "UTF-8");
                                CmccOmpInit.logMessage("已定购产品查询应答", sString, 0);
                                // The trimmed body is not used; the full response is parsed below
                                sResult = sString.substring(iEndIndex[0]);
                                sResult = sString.replaceAll(" ", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.i("CmccOmpTerProductSubQuery", "e = " + e.toString());
                                ht.put("errorCode", "5150");
                                return ht;
                            }
                            // Uses the same literal tag search as queryTerProductSubscription; a
                            // reply with no <statuscode> gives "5200".
                            if (sString.contains("<statuscode>"))
                            {
                                StringBuffer sbLoadXml = new StringBuffer();
                                sbLoadXml.delete(0, sbLoadXml.length());
                                sbLoadXml.append(sString);
                                int statuscodeHead = sbLoadXml.indexOf("<statuscode>");
                                int statuscodeTail = sbLoadXml.indexOf("</statuscode>");
                                // 12 is the length of "<statuscode>"; likewise 11 is used for
                                // "<substatus>", and 5, 8, 10, 12 and 14 for the later tags.
                                String statuscode = sbLoadXml.substring(statuscodeHead + 12, statuscodeTail);
                                ht.put("errorCode", statuscode);
                                if (statuscode.equals("0")) {
                                    int substatusHead = sbLoadXml.indexOf("<substatus>");
                                    int substatusTail = sbLoadXml.indexOf("</substatus>");
                                    String substatus = sbLoadXml.substring(substatusHead + 11, substatusTail);					//定购信息
                                    ht.put("substatus", substatus);
                                    // For substatus "1" or "2", pid and apppid are read, and
                                    // apppdesc defaults to "" when absent.
                                    if ((substatus.equals("1")) || (substatus.equals("2")))
                                    { // 订购信息
                                        int pidHead = sbLoadXml.indexOf("<pid>") + 5;
                                        int pidTail = sbLoadXml.indexOf("</pid>");
                                        String pid = sbLoadXml.substring(pidHead, pidTail);
                                        ht.put("pid", pid);
                                        int apppidHead = sbLoadXml.indexOf("<apppid>") + 8;
                                        int apppidTail = sbLoadXml.indexOf("</apppid>");
                                        String apppid = sbLoadXml.substring(apppidHead, apppidTail);
                                        ht.put("apppid", apppid);
                                        if (sbLoadXml.toString().contains("<apppdesc>"))
                                        {
                                            int apppdescHead = sbLoadXml.indexOf("<apppdesc>") + 10;
                                            int apppdescTail = sbLoadXml.indexOf("</apppdesc>");
                                            String apppdesc = sbLoadXml.substring(apppdescHead, apppdescTail);
                                            ht.put("apppdesc", apppdesc);
                                        }
                                        else
                                        {
                                            ht.put("apppdesc", "");
                                        }
                                    }
                                    // With statuscode "0", expiretime defaults to "" when missing,
                                    // while errormessage has no default.
                                    if (sbLoadXml.toString().contains("<expiretime>"))
                                    {
                                        int expiretimeHead = sbLoadXml.indexOf("<expiretime>") + 12;
                                        int expiretimeTail = sbLoadXml.indexOf("</expiretime>");
                                        String expiretime = sbLoadXml.substring(expiretimeHead, expiretimeTail);
                                        ht.put("expiretime", expiretime);
                                    }
                                    else
                                    {
                                        ht.put("expiretime", "");
                                    }
                                    int errormessageHead = sbLoadXml.indexOf("<errormessage>") + 14;
                                    int errormessageTail = sbLoadXml.indexOf("</errormessage>");
                                    String errormessage = sbLoadXml.substring(errormessageHead, errormessageTail);
                                    ht.put("errormessage", errormessage);
                                }
                            }
                            else
                            {
                                ht.put("errorCode", "5200");
                            }
                        }
                        catch (IOException e)
                        {
                            // An IOException returns "5151" after the writer is closed.
                            try
                            {
                                e.printStackTrace();
                                ht.put("errorCode", "5151");
                                return ht;
                            }
                            finally
                            {
                                if (out != null)
                                    try
                                    {
                                        out.close();
                                    }
                                    catch (IOException e1)
                                    {
                                        e1.printStackTrace();
                                    }
                            }
                        }
                        finally
                        {
                            // Closes the writer, and through it the socket's output stream, on
                            // every exit once the writer has been created.
                            if (out != null)
                            {
                                try
                                {
                                    out.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        ht.put("errorCode", "5150");
                    }
                }
            }
        }
        // Every normal return, early or late, carries an "errorCode" entry.
        return ht;
    }
}
