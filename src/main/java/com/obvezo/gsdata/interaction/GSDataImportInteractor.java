/*
 * Connects the importer to its server-side counterpart through one framework interactor, created
 * on first use. Each request method encodes a string payload as UTF-8, sends it under a named
 * request and decodes the reply, turning a failure or an empty reply into an empty string. The
 * data-model reply is XML, which computeDataModel parses into data model operations. Messages
 * pushed by the server arrive in onInteractorEvent, are parsed as JSON and passed on as
 * interaction events to the one registered listener. The peer sets a refresh flag, and each
 * data-model request clears it.
 */
package com.obvezo.gsdata.interaction;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.gsdata.peer.GSDataImportPeer;
import com.obvezo.gsdata.utils.AslHelper;
import com.obvezo.gsdata.utils.DatamodelHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;

public class GSDataImportInteractor implements InteractorListener {
	private static Logger logger = Logger.getLogger(GSDataImportInteractor.class);
	/**
	 * Charset used for outgoing payloads and for decoding every reply and pushed message.
	 */
	public static final String encoding="UTF-8";
	public final String GET_SERVER_FILE_PATH="getFilePath";
	public final String GET_DATA_MODEL="getDataModel";
	public final String GET_MPS_LAYERS="getMpsLayer";
	
	private static final String MESSAGE_ID_KEY = "id";
	private static final String MESSAGE_PARAM_KEY = "params";
	private static final String INTERACTOR_ID = "gsdataImporterInteractor";
	private Feature feature;
	private Interactor interactor;
	/**
	 * The peer sets this on disconnect so the next data-model query bypasses the cache;
	 * getDataModelResponse clears it after fetching.
	 */
	private boolean refreshDataModel=false;
	private  InteractionListener interactionListener;
	
	public GSDataImportInteractor(Feature feature){
		this.feature=feature;
	}
	
	@Override
	public void onInteractorEvent(InteractorEvent event) {
	    // Only received messages are handled. The body is JSON with an id matching an EventType
	    // label and a params array of strings. An id that matches no label is dropped, and
	    // decoding or parse errors are swallowed, so no event fires.
	    if (event.getEventType().equals(InteractorEvent.EventType.messageReceived)) {
	      try {
	        String replyContent = new String(event.getMessage(), encoding);
		    logger.error("Recived error message : "+replyContent); 
		    JSONObject messages = (JSONObject)JSONObject.parse(replyContent);
		    String messageKey = (String)messages.get(MESSAGE_ID_KEY);
		    JSONArray array=(JSONArray)messages.get(MESSAGE_PARAM_KEY);
		    if(messageKey.equals(InteractionEvent.EventType.urlNotAvailable.toString())){
		    	InteractionEvent e=new InteractionEvent(InteractionEvent.EventType.urlNotAvailable);
			    fireRequestEvent(e);
		    }/*some params may be passed, like the detail error message or so.*/
		    else if(messageKey.equals(InteractionEvent.EventType.ASExecutionMessage.toString())){
		    	InteractionEvent e=new InteractionEvent(InteractionEvent.EventType.ASExecutionMessage);
		    	 for(int i=0;i<array.size();i++){
		    		 e.addParams((String)array.get(i));
		    	 }
		    	 fireRequestEvent(e);
		    }else if(messageKey.equals(InteractionEvent.EventType.ASExecutionError.toString())){
		    	InteractionEvent e=new InteractionEvent(InteractionEvent.EventType.ASExecutionError);
		    	 for(int i=0;i<array.size();i++){
		    		 e.addParams((String)array.get(i));
		    	 }
		    	 fireRequestEvent(e);
		    }
	      } catch (UnsupportedEncodingException e) {
	      } catch (IOException e) {
	      }
	    } 
	}

	/**
	 * Creates and initialises the interactor on first use. If initialisation fails, the field is
	 * cleared before the exception is rethrown, so a later call retries rather than reusing a
	 * half-initialised instance.
	 */
	private Interactor getInteractor() throws PaswException, IOException {
	    if (this.interactor == null) {
	    	interactor = feature.newInteractor(INTERACTOR_ID, this);
	      try {
	    	  interactor.initInteractor();
	      } catch (PaswException e) {
	    	  interactor = null;
	        throw e;
	      } catch (IOException e) {
	    	  interactor = null;
	        throw e;
	      } 
	    }
	    return interactor;
	}
	  
	/**
	 * The field is cleared even when disposal throws, so the next request builds a new interactor.
	 */
	public void serverDisconnect() throws PaswException, IOException {
	    if (interactor != null) {
	      try {
	    	  interactor.disposeInteractor();
	      } finally{
	    	  interactor = null;
	      }    
	    } 
	}
	
	/**
	 * Sends only the shape-file location as the payload, with an empty property set, and returns
	 * the server's path, or an empty string on failure.
	 */
	public String getServerFilePath(Properties properties){
		Properties props=new DefaultProperties();
		String filePath=(String)AslHelper.get(GSDataImportPeer.SHP_LOCATION, properties);
		return request(GET_SERVER_FILE_PATH,props,filePath);
	}
		

	/**
	 * An empty response skips parsing, and a parse failure is only logged, so in both cases the
	 * method returns an empty list.
	 */
	public  List<DataModelOperation> computeDataModel(String dataModelResponse){
		List<DataModelOperation> dataModel=new ArrayList<DataModelOperation>();
		if(dataModelResponse.length()>0){
			ByteArrayInputStream stream = null;
			try {
			  stream = new ByteArrayInputStream(dataModelResponse.getBytes(encoding));
			  DatamodelHandler handler = new DatamodelHandler(); 
			  SAXParserFactory factory = SAXParserFactory.newInstance();
			  // the response comes from the server, so external entities are not resolved
			  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			  SAXParser parser = factory.newSAXParser(); 
			  parser.parse(stream, handler); 
			  dataModel=handler.getDataModelOperations();
			} catch (Exception e) {
				logger.warn("parsing data model response error.");
			}
		}
		return dataModel;
	}

	
	/**
	 * The ASL text is the payload. Clearing the refresh flag afterwards marks the model as freshly
	 * fetched, even when the reply is empty.
	 */
	public String getDataModelResponse(Properties properties,String aslString){
		Properties props=new DefaultProperties();
		String response=request(GET_DATA_MODEL,props,aslString);
		refreshDataModel=false;
		return response;
	}

	/**
	 * A blank service address sends no request and returns an empty string.
	 */
	public String getMapLayersResponse(String serviceuri){
		Properties props=new DefaultProperties();
		String mapResponse="";
		if(serviceuri.trim().length()>0){
			mapResponse=request(GET_MPS_LAYERS,props,serviceuri);
		}
		return mapResponse;
	}
	
	/**
	 * A framework or I/O error from creating or calling the interactor is logged and treated like
	 * an empty reply. Each request method therefore returns an empty string on failure instead of
	 * throwing.
	 */
	private String request(String requestName,Properties properties,String data){
		byte[] replyContent=null;
		 try {
			 replyContent = getInteractor().request(requestName, properties,data.getBytes(encoding));
	      } catch (PaswException paswe) {	    	 
	        logger.error(requestName+" error:" +paswe); 
	      }catch (IOException ioe){
	    	  logger.error(requestName+" error:" +ioe); 
	      }
		 if(replyContent!=null && replyContent.length>0){
			 try {
				return new String(replyContent, encoding);
			} catch (UnsupportedEncodingException e) {
				return "";
			}	
		 }else{
			 return "";
		 }
	}

	public boolean isRefreshDataModel() {
		return refreshDataModel;
	}

	public void setRefreshDataModel(boolean refreshDataModel) {
		this.refreshDataModel = refreshDataModel;
	}
	
	public void removeInteractionListener() {
		this.interactionListener = null;
    }
  
    public void setInteractionListener(InteractionListener interactionListener) {
		this.interactionListener = interactionListener;
    }
	
	/**
	 * Events are dropped silently when no listener is registered.
	 */
	private void fireRequestEvent(InteractionEvent event) {
	    if( null!=interactionListener ){
	    	interactionListener.onInteractionEvent(event);
	    }
	}
}
