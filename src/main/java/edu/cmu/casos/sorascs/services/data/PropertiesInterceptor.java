package edu.cmu.casos.sorascs.services.data;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageContentsList;
import org.apache.cxf.phase.AbstractPhaseInterceptor;

public class PropertiesInterceptor extends AbstractPhaseInterceptor<Message>
{
	public PropertiesInterceptor() {
		super("pre-invoke");
	}

	public void handleMessage(Message message) throws Fault {
		MessageContentsList inObjects = MessageContentsList.getContentsList(message);
		if(inObjects.size() > 0)
		{
			if(inObjects.get(inObjects.size() - 1) instanceof Properties)
			{
				//Add endpoint address to the properties
				Properties properties = (Properties)inObjects.get(inObjects.size() - 1);
				Map headers = (Map) message.get(Message.PROTOCOL_HEADERS);
				// Without headers or a Host header it returns quietly, leaving the Properties
				// unchanged.
				if(headers == null) return;
				List hostList = (List) headers.get("host");
				if(hostList == null) return;
				// Only the first Host value is used, and the scheme is always http.
				String host = (String) hostList.get(0);
				String uri = (String) message.get("org.apache.cxf.request.uri");
				String address = "http://" + host + uri;
				properties.setProperty("SORASCS.endpointReference", address);
			}
		}
	}
}
