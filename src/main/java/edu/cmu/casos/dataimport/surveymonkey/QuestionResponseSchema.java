/*
 * Records, for each survey question, how its answers are imported: a value type plus an optional
 * attribute target and an optional network target. Entries are created on first use and kept in a
 * TreeMap ordered by question text. A separate field holds the respondent nodeset.
 */
package edu.cmu.casos.dataimport.surveymonkey;

import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Map;
import java.util.TreeMap;

public class QuestionResponseSchema {
	private final Map<Question,Response> responseMap = new TreeMap<Question, Response>();
	
	private NodesetInfo respondentNodesetInfo;
	
	/**
	 * Lazily adds an entry, so the setters can be called in any order for the same question.
	 */
	private Response getOrCreateResponse(Question question) {
		Response response = responseMap.get(question);
		if (response==null) {
			response = new Response();
			responseMap.put(question, response);
		}
		return response;
	}
	
	public void setResponseValueType(Question question,ResponseValueType responseValueType) {
		getOrCreateResponse(question).responseValueType = responseValueType;
	}


	
	public void addAttributeResponse(Question question,String id,IPropertyIdentity.Type type) {
		Response r = getOrCreateResponse(question);
		AttributeResponse response = new AttributeResponse(id,type);
		// A question holds one attribute target, and a later call replaces the earlier one.
		// Network targets work the same way.
		r.attribute = response;
	}
	
	public void addNetworkResponse(Question question,String targetNodesetId,NodesetType targetNodesetType,String networkId) {
		Response r = getOrCreateResponse(question);
	
		NetworkResponse response = new NetworkResponse();
		response.networkId = networkId;
		response.targetNodesetInfo = new NodesetInfo(targetNodesetId, targetNodesetType);
		r.network = response;
	}
	

	/**
	 * Returns null for a question that no setter has touched.
	 */
	public Response getResponse(Question question) {
		return responseMap.get(question);
	}

	public static class Response {
		/**
		 * Questions default to node IDs until setResponseValueType changes them.
		 */
		public ResponseValueType responseValueType = ResponseValueType.NODE_ID;
		
		public AttributeResponse attribute;
		
		public NetworkResponse network;
		
	}
	
	public static class AttributeResponse extends PropertyIdentity {

		public AttributeResponse(String id,IPropertyIdentity.Type type) {
			super(id, type);
		}
		
	}
	
	public static class NetworkResponse {
		public NodesetInfo targetNodesetInfo;
		public String networkId;
	}

	public NodesetInfo getRespondentNodesetInfo() {
		return respondentNodesetInfo;
	}

	public void setRespondentNodesetInfo(NodesetInfo respondentNodesetInfo) {
		this.respondentNodesetInfo = respondentNodesetInfo;
	}
	
}
