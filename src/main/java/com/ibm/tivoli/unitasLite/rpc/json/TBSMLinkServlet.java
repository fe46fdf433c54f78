/*
 * Exposes objects held in the global TBSMBridge's object map as JSON-RPC methods over HTTP. init
 * parses an XML config, checked against an XSD, into a JsonRpcRegistryXML stored in the servlet
 * context as "registry". doPost reads a JSON body with "method" as "alias.method" and a "params"
 * array, finds the object by alias and calls a public method of its class chosen by name and
 * argument count, writing the result or an {"error": ...} object as JSON. doGet writes a service
 * description produced by a new TBSMBridge for the request URI.
 */
package com.ibm.tivoli.unitasLite.rpc.json;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.unitas.config.jsonrpc.JsonRpcRegistryXML;
import com.ibm.tivoli.unitas.config.parser.RpcParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TBSMLinkServlet extends HttpServlet {
    
  private static final long serialVersionUID = 2L;

  /**
   * Chunk size, in chars, for each read of the request body.
   */
  private static final int buf_size = 4096;
      
  public void init(ServletConfig config) throws ServletException{
    super.init(config);
    // Both init parameters name resources inside the web application, loaded through the servlet
    // context.
    String xmlFileName = config.getInitParameter("jsonrpc.xml.file");
    InputStream inXml =
        config.getServletContext().getResourceAsStream(xmlFileName);
    String xsd = config.getInitParameter("jsonrpc.xsd.file");
    InputStream inXsd =
        config.getServletContext().getResourceAsStream(xsd);
    try {
      RpcParser parser = new RpcParser();
      String xmlContent = getXmlContent(inXml);
      Map<String, List> parsedObjects = parser.processFile(xmlContent , inXsd);
      JsonRpcRegistryXML registry = new JsonRpcRegistryXML(parsedObjects);
      config.getServletContext().setAttribute("registry", registry);

    } catch (Exception e) {
      System.out.println(e.getMessage() + e);
      // Rethrowing makes init fail, so the servlet is not put into service without a registry.
      throw new RuntimeException(e);
    } finally {
      // Streams are closed whether parsing succeeded or not; a close failure is only logged.
      try {
        if (inXml != null) {
          inXml.close();
        }
        if (inXsd != null) {
          inXsd.close();
        }
      } catch (IOException e) {
        System.out.println("Cant close the input streams " + e);
      }
    }
  }
  
  private String getXmlContent(InputStream xmlDoc) throws IOException {
	  BufferedInputStream bis = new BufferedInputStream(xmlDoc);
	  ByteArrayOutputStream buf = new ByteArrayOutputStream();
	  for (int result = bis.read(); result != -1; result = bis.read()) {
	      buf.write(result);
	  }
	  // Bytes are decoded with the platform default charset, not with any encoding declared in the
	  // XML.
	  return buf.toString();
  }
    
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
                      throws IOException
  {
    String charset = request.getCharacterEncoding();
    // Without a charset on the request, the body is read as UTF-8.
    if (charset == null) charset = "UTF-8";
    
    BufferedReader in = 
      new BufferedReader(new InputStreamReader(request.getInputStream(), charset));

    CharArrayWriter data = new CharArrayWriter();
    char[] buf = new char[buf_size];
    int ret;
    while ((ret = in.read(buf, 0, buf_size)) != -1) {
      data.write(buf, 0, ret);
    }
    String receiveString = data.toString();

    JSONObject reqJSON = null;
    try
    {
      reqJSON = JSONObject.parse(receiveString);
    } catch (Exception e){
      System.out.println("exception: " + e);
      // A body that is not valid JSON gets HTTP 400 with the parse exception text, and no method
      // is called.
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
      return;
    }
    String reqMethod = (String)reqJSON.get("method");
    JSONArray reqParams = (JSONArray)reqJSON.get("params");
    Object[] reqParamObjs = new Object[reqParams.size()];
    if(reqParams.size()>0){
    	Object currentObject = reqParams.get(0);  
      
    	// If the first param is a UnitasFormalFilter object, its methodParams replace the whole
    	// params list, so any further params are dropped; otherwise the params are passed as sent.
    	Object[] filterParams = getparamsFromFilter(currentObject);
      if(filterParams == null){
        for(int i = 0; i < reqParams.size(); i++){
          reqParamObjs[i] = reqParams.get(i);
        }        
      } else {
        reqParamObjs = filterParams;
      }
    }
        
    // Only the first two dot-separated tokens are used: "Svc.list.x" calls list on alias Svc, and
    // a missing token becomes "".
    StringTokenizer st = new StringTokenizer(String.valueOf(reqMethod),".");
    String invokeClass = st.hasMoreTokens() ? st.nextToken() : "";
    String invokeMethod = st.hasMoreTokens() ? st.nextToken() : "";    
    
    TBSMBridge tbsmBridge = TBSMBridge.getGlobalBridge();
    Map objMap = tbsmBridge.getObjectMap();
    Object aliasInstance = objMap.get(invokeClass);
    Object result = null;
    // Stays set if no public declared method has the right name and argument count, so the reply
    // reports no such method.
    String error = "no such method: " + reqMethod;
    
    try{
      Class c = aliasInstance.getClass();
      Method[] methlist = c.getDeclaredMethods();
      for(int m = 0; m < methlist.length; m++) {
        // Matching uses name and number of parameters only, not their types, and
        // getDeclaredMethods lists only methods declared by the class itself, not inherited ones.
        if(methlist[m].getName().equals(invokeMethod)
            && Modifier.isPublic(methlist[m].getModifiers())
            && methlist[m].getParameterTypes().length == reqParamObjs.length){
          result = methlist[m].invoke(aliasInstance, reqParamObjs);
          error = null;
          break;
        }
      }
    } catch (IllegalAccessException iae) {
      System.out.println("Exception: IllegalAccessException: " + iae);
      error = "can't invoke " + reqMethod + ": " + iae;
    } catch (InvocationTargetException ite) {
      System.out.println("Exception: InvocationTargetException: " + ite);
      System.out.println("Cause: " + ite.getCause());
      // The reply carries the exception thrown by the called method, not the reflection wrapper
      // around it.
      error = String.valueOf(ite.getCause());
    } catch (Exception e){
      // Also reached when the alias is not in the object map, because the null instance fails at
      // getClass().
      System.out.println("Exception: " + e);
      error = "can't invoke " + reqMethod + ": " + e;
    } 
    if (error != null) {
      JSONObject reply = new JSONObject();
      reply.put("error", error);
      // The error object replaces any result, so the client gets either the method's return value
      // or an error object.
      result = reply;
    }
    
    response.setContentType("application/json;charset=utf-8");
    ServletOutputStream out = response.getOutputStream();
    // A null return value is written as the text "null".
    out.print(String.valueOf(result));
    out.flush();
    out.close();
  }

/*
 * Returns the method params of a UnitasFormalFilter object, or null if the
 * given object is not such a filter.
 */
private Object[] getparamsFromFilter(Object currentObject) {
	Object[] paramArray = null;
	JSONObject jsonObject = null;
	try {
		// The param is re-parsed from its JSON text; a param without a "javaClass" entry fails
		// below, the failure is logged, and null is returned so the params are used as sent.
		String objString = currentObject.toString();
		jsonObject = JSONObject.parse(objString);				
		String javaclass = (String)jsonObject.get("javaClass");
		if(javaclass.equals("com.ibm.tivoli.unitas.filter.UnitasFormalFilter")) {
			JSONArray params = (JSONArray)jsonObject.get("methodParams");
			paramArray = new Object[params.size()];
	        for (int i = 0; i < params.size(); i++) {
	        	paramArray[i] = params.get(i);
	        }
	       
		}
	} 
	catch(Exception e) {
		System.out.println("Failed to create JSON object " + e);
	}
	
	return paramArray;
}

public void doGet(HttpServletRequest req, HttpServletResponse res)
                   throws IOException{
    
    // A new bridge, not the global one, generates the description.
    TBSMBridge bridge = new TBSMBridge();
    res.setContentType("application/json;charset=utf-8");
    
    ServletOutputStream out = res.getOutputStream();

    try{
      out.print(bridge.generateSMD(req.getRequestURI()));
    } catch (Exception e){
      // A generation failure is only logged; the response is still flushed and closed, possibly
      // empty.
      System.out.println("can't write SMD:" + e);
    } finally{
      out.flush();
      out.close();
    }
  }
  
    
  protected TBSMBridge findBridge(HttpServletRequest request){
    // Passing false keeps this from creating a session; a bridge stored in the session under
    // "JSONRPCBridge" takes precedence over the global one.
    HttpSession session = request.getSession(false);
    TBSMBridge json_bridge = null;
        
    if (session!=null)
      json_bridge = (TBSMBridge)session.getAttribute("JSONRPCBridge");
    if (json_bridge == null)
      json_bridge = TBSMBridge.getGlobalBridge();

    return json_bridge;
  }
    
}
