/*
 * Serves as the framework peer of an import node that reads either a shape file or one layer of a
 * map service. It builds an ASL program, sends it through the interactor and turns the XML reply
 * into data model operations. The reply is cached in a node property, and the peer remembers the
 * source, location, service and layer it came from. Later queries reuse the cache until one of
 * those changes or a disconnect forces a refresh. For execution it emits the reader function,
 * using the server file path resolved just before execution. Property changes also keep an
 * automatic label matched to the chosen source.
 */
package com.obvezo.gsdata.peer;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.aeintegration.framework.spi.AslGenerationProvider;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import com.obvezo.gsdata.common.MapLayer;
import com.obvezo.gsdata.interaction.GSDataImportInteractor;
import com.obvezo.gsdata.utils.AslHelper;
import com.spss.ae.aslhelpers.AslFragment;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GSDataImportPeer implements ExtensionObjectPeer,OutputDataModelProvider, AslGenerationProvider,PropertySetListener {	
	private ExtensionObject extensionObject;
	private GSDataImportInteractor interactor;
	private String serverFilePath;
	/**
	 * Snapshot of the properties the cached model was built from. A null source type means no
	 * snapshot has been taken yet, and propertyChanged treats that as unchanged.
	 */
	private CFEnum oldSourceType;
	private String oldShpLocation;
	private String oldMapserviceuri;
	private Integer oldLayer=MapLayer.NEGATIVE_MAPID;
	private List<DataModelOperation> dataModel;
	/**
	 * Shared empty list, returned when the properties are invalid or no model can be fetched.
	 */
	private List<DataModelOperation> emptyDataModel;
	
	public static final String SOURCE="source";
	public static final String SHP_LOCATION="shplocation";
	public static final String MAP_SERVICE_URI="mapserviceuri";
	public static final String MAP_LAYER="maplayer";
	public static final String LAYER_LIST_CACHE="layerListCache";
	public static final String DATA_MODEL_CACHE="dataModelCache";
	
	public static final CFEnum SOURCE_TYPE_SHAPE=new CFEnum(0,"shape");
	public static final CFEnum SOURCE_TYPE_MAP_SERVICE=new CFEnum(1,"mapservice");
	private final String DEFAULT_LABEL="autoLabel";

	public static String getPeerId(){
		return "gsdataImporter";
	}
	
	/**
	 * Registers this peer as a property-set listener so label updates begin at creation;
	 * disposeExtensionObject removes the same registration.
	 */
	@Override
	public void initExtensionObject(ExtensionObject extensionObject,Properties properties, ExtensionObjectContext extensionObjectContext) {
		this.extensionObject=extensionObject;
		this.interactor=new GSDataImportInteractor((Feature)extensionObject);	
		((FeatureImpl)extensionObject).addPropertySetListener(this);
		this.dataModel=new ArrayList<DataModelOperation>();
		this.emptyDataModel=new ArrayList<DataModelOperation>();
	}

	@Override
	public void disposeExtensionObject() {
		((FeatureImpl)extensionObject).removePropertySetListener(this);
		this.extensionObject=null;
		this.interactor=null;
	}
	
	@Override
	public void onExtensionObjectEvent(ExtensionObjectEvent extensionObjectEvent) {
		switch (extensionObjectEvent.getEventType()) {
		// An input change leaves the cache usable: the refresh flag is cleared, not set.
		case inputDataModelChanged:
			interactor.setRefreshDataModel(false);
			break;
		// Before this node runs on the server, a shape source resolves its server-side file path
		// so that generateAsl can use it.
		case serverPreExecution:
			Object data=extensionObjectEvent.getEventData();
            // The event data identifies which peer is about to run; other peers ignore the event.
            if(data == this){
            	if(AslHelper.get(SOURCE, extensionObject.getProperties()).toString().equals(SOURCE_TYPE_SHAPE.getLabel())){
            		 serverFilePath=interactor.getServerFilePath(extensionObject.getProperties());
            	}
            }
			break;
         case serverNeedDisconnect:
        	//clear dataModelCache when disconnect from server
            extensionObject.setProperty(AslHelper.getPropKey(DATA_MODEL_CACHE), "");
            // Setting the refresh flag makes the next getDataModelOperations call skip the cache
            // even if the properties are unchanged.
            interactor.setRefreshDataModel(true);
			// Disconnect failures are ignored; serverDisconnect clears the interactor field either
			// way.
			try {
				interactor.serverDisconnect();
			} catch (PaswException e) {
			} catch (IOException e) {
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Chooses one of three paths from the cached reply, the snapshot and the refresh flag: reuse
	 * the cache, return the empty model, or query the server again.
	 */
	@Override
	public List<DataModelOperation> getDataModelOperations(
			DataModel inputDataModel, Properties properties)
			throws PaswDataModelException {
		//invalid values in properties give an empty data model
		if(!isValid(properties)){
			return emptyDataModel;
		}
		//if data model cached before, and properties pass here is no change
		String cachedResponse=(String)AslHelper.get(DATA_MODEL_CACHE, extensionObject.getProperties());
		// The cache is reused when it is non-empty and either no snapshot exists or nothing
		// changed and no refresh is pending. Example: the cache is non-empty, the snapshot is a
		// shape at the same location and refresh is false, so the cached XML is parsed again
		// without a request.
		if(cachedResponse.length()>0 && (oldSourceType==null || (!propertyChanged(properties) && !interactor.isRefreshDataModel()))){
			// With no snapshot, the current properties become the baseline for later change
			// checks.
			if(oldSourceType==null){
				oldSourceType=(CFEnum)AslHelper.get(SOURCE, properties);
				oldMapserviceuri=((String)AslHelper.get(MAP_SERVICE_URI, properties)).trim();
				oldLayer=(Integer)AslHelper.get(MAP_LAYER, properties);
				oldShpLocation=((String)AslHelper.get(SHP_LOCATION, properties)).trim();
			}
			dataModel=interactor.computeDataModel(cachedResponse);
			return dataModel;
		}else if(cachedResponse.length()==0 && oldSourceType!=null && (!propertyChanged(properties) && !interactor.isRefreshDataModel())){
			return emptyDataModel;
		}
		else{
			AslProgram aslProgram=new AslProgram();
			AslFunction aslFunction = null;				
			// A shape source needs its server path first; if the server returns none, no program
			// is sent.
			if(AslHelper.get(SOURCE, properties).toString().equals(SOURCE_TYPE_SHAPE.getLabel())){		   
				serverFilePath=interactor.getServerFilePath(properties);
				if(serverFilePath==null || serverFilePath.length()==0){
					return emptyDataModel;
				}
				// The model query passes true as the last argument, and generateAsl passes false
				// for the execution program.
				aslFunction=AslHelper.genShapeFileReaderFunction(aslProgram,serverFilePath,true);
			}else{
				String mapServiceURI=(String)properties.getProperty(AslHelper.getPropKey(MAP_SERVICE_URI));
				Integer layer=(Integer)properties.getProperty(AslHelper.getPropKey(MAP_LAYER));
				aslFunction= AslHelper.genMapServiceReaderFunction(aslProgram,mapServiceURI,layer,true);					
			}
			
			AslHelper.genBuildModelFunction(aslProgram,aslFunction);
			String aslString="";
			for (AslFragment aslFragment : aslProgram.getFragments()) {
				aslString=aslFragment.toASLText();
			}
			// The reply is cached and the snapshot updated even when the reply is empty. This is
			// what lets the empty-cache branch above return the empty model without fetching
			// again.
			String response=interactor.getDataModelResponse(properties, aslString);
			extensionObject.setProperty(AslHelper.getPropKey(DATA_MODEL_CACHE), response);
			oldSourceType=(CFEnum)AslHelper.get(SOURCE, properties);
			oldMapserviceuri=((String)AslHelper.get(MAP_SERVICE_URI, properties)).trim();
			oldLayer=(Integer)AslHelper.get(MAP_LAYER, properties);
			oldShpLocation=((String)AslHelper.get(SHP_LOCATION, properties)).trim();
			
			dataModel=interactor.computeDataModel(response);
			return dataModel;
		}		
	}

	@Override
	public boolean canGenerateAsl() {		
		return isValid(extensionObject.getProperties());
	}

	@Override
	public void preAslGeneration(AslGenerationContext aslGenerationContext,List<Diagnostic> diagnostics) throws AslGeneratorException {
	}

	/**
	 * Reads the node's current properties, not an argument, and does not use the input functions.
	 * The shape branch depends on serverFilePath, set by the pre-execution event or by the last
	 * model fetch.
	 */
	@Override
	public AslFunction generateAsl(AslProgram aslProgram,List<AslFunction> input, AslGenerationContext aslGenerationContext,List<Diagnostic> diagnostics) throws AslGeneratorException {
	    AslFunction geoReaderFunc=null;
		if(AslHelper.get(SOURCE, extensionObject.getProperties()).toString().equals(SOURCE_TYPE_SHAPE.getLabel())){
			geoReaderFunc=AslHelper.genShapeFileReaderFunction(aslProgram,serverFilePath,false);	
		}else{
			String mapServiceURI=(String)extensionObject.getProperty(AslHelper.getPropKey(MAP_SERVICE_URI));
			Integer layer=(Integer)extensionObject.getProperty(AslHelper.getPropKey(MAP_LAYER));
			geoReaderFunc=AslHelper.genMapServiceReaderFunction(aslProgram,mapServiceURI,layer,false);					

		}	
		return geoReaderFunc;
	}

	@Override
	public void postAslExecution(
			AslExecutionContext aslExecutionContext,
			List<Diagnostic> diagnostics) throws AslGeneratorException {
	}

	public GSDataImportInteractor getInteractor() {
		return interactor;
	}
	
	/**
	 * Reacts only to property sets that touch the source, shape location or service address, and
	 * reads the node's current values, not the event's. A shape source labels the node with the
	 * file name, so a location ending in roads.shp gives roads.shp. A map service uses the
	 * address, and any other case clears the label.
	 */
	@Override
	public void propertySetChanged(PropertySetEvent event) {
		Properties properties=event.getProperties();
		if(properties.containsProperty(AslHelper.getPropKey(SOURCE)) || properties.containsProperty(AslHelper.getPropKey(SHP_LOCATION)) ||  properties.containsProperty(AslHelper.getPropKey(MAP_SERVICE_URI))){	
			CFEnum datasourceType=(CFEnum)extensionObject.getProperty(AslHelper.getPropKey(SOURCE));
			String location=(String)extensionObject.getProperty(AslHelper.getPropKey(SHP_LOCATION));
			String serviceURL=(String)extensionObject.getProperty(AslHelper.getPropKey(MAP_SERVICE_URI));
			if(datasourceType.getLabel().equals(SOURCE_TYPE_SHAPE.getLabel()) && location.trim().length()>0){		
				String name=new File(location).getName();
				extensionObject.setProperty(DEFAULT_LABEL, name);	
			}else if(datasourceType.getLabel().equals(SOURCE_TYPE_MAP_SERVICE.getLabel()) && serviceURL.trim().length()>0){
				extensionObject.setProperty(DEFAULT_LABEL, serviceURL);		
			}else{
				extensionObject.setProperty(DEFAULT_LABEL, null);	
			}
			
		}
	}

	//check all properties are valid or not
	public boolean isValid(Properties properties){
		// A shape source needs a non-blank location. A map service needs a non-blank address and a
		// layer above the sentinel, so a layer of -1 or null fails. A null source type is invalid.
		boolean isValueLegal=false;	
		
		CFEnum sourceType=(CFEnum)AslHelper.get(SOURCE, properties);
		if(sourceType!=null){
			String shpLocation=((String)AslHelper.get(SHP_LOCATION,properties)).trim();
			String mapServiceuri=((String)AslHelper.get(MAP_SERVICE_URI,properties)).trim();
			Integer layer=(Integer)AslHelper.get(MAP_LAYER,properties);
			if(sourceType.getLabel().equals(SOURCE_TYPE_SHAPE.getLabel())){					
				if(shpLocation != null && shpLocation.trim().length() > 0){
					isValueLegal=true;
				}					
			}else{		
				if(((mapServiceuri != null && mapServiceuri.trim().length() > 0))&
						((layer !=null && layer > MapLayer.NEGATIVE_MAPID))){
					isValueLegal=true;					
				}				
			}
		}
		return isValueLegal;
	}
	
	//check is there any property changed against the old one
	public boolean propertyChanged(Properties properties){
		// Returns false when there is no snapshot, and any change of source type counts as a
		// change. Within one type, a blank location or address, or a layer at or below the
		// sentinel, is not counted even if it differs from the snapshot. Example: snapshot layer 2
		// and new layer 3 with the same address returns true.
		if(oldSourceType==null){
			return false;
		}
		CFEnum sourceType=(CFEnum)AslHelper.get(SOURCE, properties);
		if(sourceType.getLabel().equals(oldSourceType.getLabel())){	
			if(sourceType.getLabel().equals(SOURCE_TYPE_SHAPE.getLabel())){	
				String shpLocation=(String)AslHelper.get(SHP_LOCATION,properties);
				if(shpLocation.trim().length()>0 && !shpLocation.equals(oldShpLocation)){
					return true;
				}		
			}else{
				String mapServiceuri=(String)AslHelper.get(MAP_SERVICE_URI,properties);
				Integer layer=(Integer)AslHelper.get(MAP_LAYER,properties);
				if((mapServiceuri.trim().length()>0 && !mapServiceuri.equals(oldMapserviceuri)) || (layer>MapLayer.NEGATIVE_MAPID && !layer.equals(oldLayer))){
					return true;
				}	
			}			
		}else{
			return true;
		}
		return false;
	}
}
