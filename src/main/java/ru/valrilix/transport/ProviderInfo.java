/*
 * Holds a provider's numeric id and short name, read from XML attributes or passed in directly.
 */
package ru.valrilix.transport;

import java.io.Serializable;

import ru.valrilix.network.XMLInputStream;

public class ProviderInfo implements Serializable {
	
	private static final long serialVersionUID = 45;
	
	public int prv_id;
	public String short_name;
	
	public ProviderInfo(XMLInputStream xml) {
		prv_id = xml.getIntValue("prv-id", 0);
		short_name = xml.getAttributeValue("short-name");
		
		// A missing short-name falls back to the id in brackets; for example, prv-id 7 gives
		// "[7]".
		if (null == short_name) {
			short_name="["+prv_id+"]";
		}
	}
	
	public ProviderInfo(int id,String name){
		prv_id=id;
		short_name=name;
	}
}
