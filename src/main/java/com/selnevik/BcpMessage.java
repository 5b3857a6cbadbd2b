/*
 * Builds message strings for sending requests. Most static builders wrap a JSON object {"message":
 * {...}} whose envelope fields (type, to, from, ack_mark, and for broadcasts username and subject)
 * are fixed strings or arguments. Their nested "request" object is filled by copying every entry
 * of a Bundle, sometimes followed by one or two extra named JSON values. Other builders emit XML
 * with an action element followed by one element per Bundle entry. Instances carry a pair of
 * strings through an Android Parcel, written and read in the same order. Builders share no state,
 * and each call creates fresh objects.
 */
package com.selnevik;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class BcpMessage implements Parcelable{
	/**
	 * Both fields travel through the Parcel as remote first, then signal.
	 */
	String remote, signal;
	
	public BcpMessage(String remote, String signal) {
		this.remote = remote;
		this.signal = signal;
	}
	
	/**
	 * Reads in the same order writeToParcel writes; swapping either side would swap remote and
	 * signal on the receiving end.
	 */
	public BcpMessage(Parcel source) {
		this.remote = source.readString();
		this.signal = source.readString();
	}
	
	@Override
	public int describeContents() {
		// Zero means the flattened form holds no file descriptors; only two strings are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.remote);
		dest.writeString(this.signal);
	}

	/**
	 * Used by the framework to rebuild instances and arrays from a Parcel; createFromParcel
	 * delegates to the Parcel constructor.
	 */
	public static final Creator CREATOR = new Creator() {
	    /**
	     * Create a new BcpMessage instance from a Parcel.
	     *
	     * @param in Parcel that contains the BcpMessage data
	     * @return Newly created BcpMessage
	     */
	    public BcpMessage createFromParcel(Parcel in) {
	         return new BcpMessage(in);
	    }

	    /**
	     * Create a new array of BcpMessage.
	     *
	     * @param size Size of the array.
	     * @return Array of BcpMessage with the given size
	     */
	    public BcpMessage[] newArray(int size) {
	         return new BcpMessage[size];
	    }
	};
	
	/**
	 * A null argument here leaves its key out, because org.json's put removes a key when given
	 * null; a null action gives "request":{}.
	 */
	public static final String buildActionMessage( String from,String to,String action){
		//{"message": {"type": "chat", "to": to, "from": from, "ack_mark": "0", "request":{"action":action}}}
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {
		    jsonObjValue.put("type", "chat");
        
			jsonObjValue.put("to", to);
			jsonObjValue.put("from", from);
			jsonObjValue.put("ack_mark", "0");
			
			JSONObject jsonObjRequest  = new JSONObject();
			
			jsonObjRequest.put("action", action);
			
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            // Any exception is printed and swallowed; since "message" is put last, a failure
            // before that point makes the method return the string {}.
            e.printStackTrace();
         }
		
		return jsonObjMessage.toString();
	}

	/**
	 * Bundle values are put as-is rather than stringified, so an Integer 5 is emitted as 5, not
	 * "5", and booleans stay JSON booleans.
	 */
	public static final String buildActionMessageK1(String name,String from,String to,String subject,Bundle b){
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {
		    jsonObjValue.put("type", "broadcast");
        
			jsonObjValue.put("to", to);
			jsonObjValue.put("from", from);
			jsonObjValue.put("username", name);
			jsonObjValue.put("ack_mark", "0");
			jsonObjValue.put("subject", subject);
			
			JSONObject jsonObjRequest  = new JSONObject();
			
			// Every Bundle entry is copied, so an empty Bundle gives "request":{}; a null Bundle
			// throws inside the try and the result is {}.
			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 jsonObjRequest.put(key,value);
			}	       			
				
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            e.printStackTrace();
         }
		
		return jsonObjMessage.toString();
	}

    /**
     * Bundle values are stringified here, then two JSON objects are attached under mkey and mkey2.
     */
    public static final String buildActionMessageHUE(String name,String from,String to,String subject,Bundle b, String mkey, JSONObject json, String mkey2, JSONObject json2){
        JSONObject jsonObjMessage = new JSONObject();
        JSONObject jsonObjValue = new JSONObject();
        try {
            jsonObjValue.put("type", "broadcast");
        
            jsonObjValue.put("to", to);
            jsonObjValue.put("from", from);
            jsonObjValue.put("username", name);
            jsonObjValue.put("ack_mark", "0");
            jsonObjValue.put("subject", subject);
            
            JSONObject jsonObjRequest  = new JSONObject();
            
            for (String key : b.keySet()) {  
                 Object value = b.get(key);
                 // toString turns every copied value into a JSON string, e.g. an Integer 5 becomes
                 // "5"; a null Bundle value throws here, is caught below, and yields {}.
                 jsonObjRequest.put(key,value.toString());
            }

            //add value

            jsonObjRequest.put(mkey,json);
            // Put after the loop and after mkey, so if mkey2 equals mkey or a Bundle key, json2
            // replaces the earlier value.
            jsonObjRequest.put(mkey2,json2);
            jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            e.printStackTrace();
         }
        
        return jsonObjMessage.toString();
    }
	
	/**
	 * Copies Bundle values unconverted, then adds the array under the fixed key
	 * GsmPhoneNumberList, replacing any Bundle entry with that name.
	 */
	public static final String buildActionMessagePhone(String name,String from,String to,String subject,Bundle b,JSONArray GsmPhoneNumberList){
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {
		    jsonObjValue.put("type", "broadcast");
        
			jsonObjValue.put("to", to);
			jsonObjValue.put("from", from);
			jsonObjValue.put("username", name);
			jsonObjValue.put("ack_mark", "0");
			jsonObjValue.put("subject", subject);
			
			JSONObject jsonObjRequest  = new JSONObject();
			
			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 jsonObjRequest.put(key,value);
			}	 

			//add value
			jsonObjRequest.put("GsmPhoneNumberList", GsmPhoneNumberList);
			
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            e.printStackTrace();
         }
		
		return jsonObjMessage.toString();
	}


	/**
	 * Overload that stringifies Bundle values and nests one JSON object under mkey; being put
	 * after the loop, it overrides a Bundle key with the same name.
	 */
	public static final String buildActionMessageK1(String name,String from,String to,String subject,Bundle b,String mkey,JSONObject json){
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {
		    jsonObjValue.put("type", "broadcast");
        
			jsonObjValue.put("to", to);
			jsonObjValue.put("from", from);
			jsonObjValue.put("username", name);
			jsonObjValue.put("ack_mark", "0");
			jsonObjValue.put("subject", subject);
			
			JSONObject jsonObjRequest  = new JSONObject();
			
			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 jsonObjRequest.put(key,value.toString());
			}	 

			//add value
			jsonObjRequest.put(mkey,json);
			
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            e.printStackTrace();
         }
		
		return jsonObjMessage.toString();
	}


	
	/**
	 * Takes subject after the Bundle; request gets stringified Bundle values plus jsonArray under
	 * mKey, which wins over a same-named Bundle key.
	 */
	public static final String buildActionMessagek1(String name,String from,String to,Bundle b,String subject,String mKey,JSONArray jsonArray){
		//{"message":{"type":"broadcast","to":to,"from":from,
		//"username":name,"ack_mark":"0","subject":subject,"request":{...}}}

		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {
		    jsonObjValue.put("type", "broadcast");
			jsonObjValue.put("to", to);
			jsonObjValue.put("from", from);
			jsonObjValue.put("username", name);
			jsonObjValue.put("ack_mark", "0");
			jsonObjValue.put("subject", subject);
			
			JSONObject jsonObjRequest  = new JSONObject();

			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 jsonObjRequest.put(key,value.toString());
			}	
			
			//add value
			jsonObjRequest.put(mKey,jsonArray);
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            e.printStackTrace();
         }
		
		return jsonObjMessage.toString();
	}

	/**
	 * Flattens two Bundles: b fills request directly with string values, and device is stringified
	 * the same way into its own object.
	 */
	public static final String buildActionMessagek2(String name,String from,String to,Bundle b,String subject,String mKey,Bundle device){
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {
		    jsonObjValue.put("type", "broadcast");
        
			jsonObjValue.put("to", to);
			jsonObjValue.put("from", from);
			jsonObjValue.put("username", name);
			jsonObjValue.put("ack_mark", "0");
			jsonObjValue.put("subject", subject);
			JSONObject jsonObjRequest  = new JSONObject();

			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 jsonObjRequest.put(key,value.toString());
			}
			
			JSONObject jsonDeviceObj = new JSONObject();
			
			// A null device Bundle throws here after request was partly filled, but because
			// message is attached last the result is still {}.
			for (String key : device.keySet()) {  
			     Object value = device.get(key);
				jsonDeviceObj.put(key,value.toString());
			}
			
			// device values are nested under mKey
			jsonObjRequest.put(mKey,jsonDeviceObj);	
			
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);

         } catch (Exception e) {
            e.printStackTrace();
         }
		
		return jsonObjMessage.toString();
	}


	
	/**
	 * Chat envelope whose request copies the Bundle with every value turned into a string.
	 */
	public static final String buildActionMessage(String from,String to,Bundle b){
		//{"message": {"type": "chat", "to": to, "from": from, "ack_mark": "0", "request":{...}}}
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {
		    jsonObjValue.put("type", "chat");
        
			jsonObjValue.put("to", to);
			jsonObjValue.put("from", from);
			
			jsonObjValue.put("ack_mark", "0");
			JSONObject jsonObjRequest  = new JSONObject();
			
			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 jsonObjRequest.put(key,value.toString());
			}
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            e.printStackTrace();
         }

		
		return jsonObjMessage.toString();
	}
	/**
	 * Same as the Bundle chat builder, then adds jsonArray under mKey after the loop, so it
	 * replaces a Bundle entry with that key.
	 */
	public static final String buildActionMessage(String from,String to,Bundle b,String mKey,JSONArray jsonArray){
		//{"message": {"type": "chat", "to": to, "from": from, "ack_mark": "0", "request":{..., mKey: jsonArray}}}
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {
		    jsonObjValue.put("type", "chat");
        
			jsonObjValue.put("to", to);
			jsonObjValue.put("from", from);
			
			jsonObjValue.put("ack_mark", "0");
			JSONObject jsonObjRequest  = new JSONObject();
			
			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 jsonObjRequest.put(key,value.toString());
			}
			jsonObjRequest.put(mKey, jsonArray);
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            e.printStackTrace();
         }

		
		return jsonObjMessage.toString();
	}	


	/**
	 * startDocument with standalone true writes an XML declaration before request/action; output
	 * is the XML text, not JSON.
	 */
	public static final String buildActionMessage(String action){
		StringWriter bufWriter = new StringWriter();
		XmlSerializer xmlBuilder = Xml.newSerializer();
		try {
			xmlBuilder.setOutput(bufWriter);
			xmlBuilder.startDocument("utf-8", true);
			xmlBuilder.startTag(null, "request");
			xmlBuilder.startTag(null, "action");
			xmlBuilder.text(action);
			xmlBuilder.endTag(null, "action");
			xmlBuilder.endTag(null, "request");
			// endDocument closes any still-open tags and flushes into bufWriter, so the buffer is
			// read only after it.
			xmlBuilder.endDocument();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bufWriter.toString();
	}
	
	public static final String buildActionMessage(String action, Bundle b) {
		StringWriter bufWriter = new StringWriter();
		XmlSerializer xmlBuilder = Xml.newSerializer();
		try {
			xmlBuilder.setOutput(bufWriter);
			xmlBuilder.startDocument("utf-8", true);
			xmlBuilder.startTag(null, "request");
			xmlBuilder.startTag(null, "action");
			xmlBuilder.text(action);
			xmlBuilder.endTag(null, "action");
			
			// Each Bundle key becomes an element name exactly as given, placed after action inside
			// request; key mode with value 2 gives <mode>2</mode>.
			for (String key : b.keySet()) {  
			     Object value = b.get(key); 		
			     xmlBuilder.startTag(null, key);
				 // A null Bundle value makes toString throw NullPointerException; only IOException
				 // is handled, so it reaches the caller.
				 xmlBuilder.text(value.toString());
				 xmlBuilder.endTag(null, key);
			}	 

			xmlBuilder.endTag(null, "request");
			xmlBuilder.endDocument();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bufWriter.toString();
	}
    

	
	/**
	 * No startDocument call, so the output has no XML declaration and action is the outermost
	 * element.
	 */
	public static final String buildUpnpActionMessage(String action) {
		StringWriter bufWriter = new StringWriter();
		XmlSerializer xmlBuilder = Xml.newSerializer();
		try {
			xmlBuilder.setOutput(bufWriter);
			xmlBuilder.startTag(null, "action");
			xmlBuilder.text(action);
			xmlBuilder.endTag(null, "action");
			xmlBuilder.endDocument();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bufWriter.toString();
	}
	
	public static final String buildUpnpActionMessage(String action, Bundle b) {
		StringWriter bufWriter = new StringWriter();
		XmlSerializer xmlBuilder = Xml.newSerializer();
		try {
			xmlBuilder.setOutput(bufWriter);
			xmlBuilder.startTag(null, "action");
			xmlBuilder.text(action);
			xmlBuilder.endTag(null, "action");
			
			// Entries follow action at the same level, with no enclosing element around them.
			for (String key : b.keySet()) {  
			     Object value = b.get(key); 		
			     xmlBuilder.startTag(null, key);
				 xmlBuilder.text(value.toString());
				 xmlBuilder.endTag(null, key);
			}	 

			xmlBuilder.endDocument();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return bufWriter.toString();
	}
	
	/**
	 * Sets only subject and request, copying Bundle values unconverted.
	 */
	public static final String buildActionMessage_H(String from,String to,Bundle b) {
		//{"message": {"subject": "video","request": {...}}}
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {		  
			jsonObjValue.put("subject", "video");
			
			JSONObject jsonObjRequest  = new JSONObject();
			
			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 jsonObjRequest.put(key,value);
			}
			
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            e.printStackTrace();
         }
		return jsonObjMessage.toString();
	}

	public static final String buildActionMessage_H(String from,String to,Bundle b,JSONArray jsonArray) {
		//{"message": {"subject": "video","request": {..., "motion_region_array": jsonArray}}}
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {		  
			jsonObjValue.put("subject", "video");
			
			JSONObject jsonObjRequest  = new JSONObject();
			
			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 jsonObjRequest.put(key,value);
			}
			// Added after the Bundle copy, so it replaces any Bundle entry named
			// motion_region_array.
			jsonObjRequest.put("motion_region_array",jsonArray);
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
             e.printStackTrace();
         }
		return jsonObjMessage.toString();
	}	

	
	/**
	 * Broadcast envelope with Bundle values kept in their own types.
	 */
	public static final String buildActionMessage(String name,String from,String to,String subject,Bundle b){
		//{"message": {"type": "broadcast", "to": to, "from": from, "username": name, "ack_mark": "0", "subject": subject, "request":{...}}}
		JSONObject jsonObjMessage = new JSONObject();
		JSONObject jsonObjValue = new JSONObject();
        try {
		    jsonObjValue.put("type", "broadcast");
        
			jsonObjValue.put("to", to);
			jsonObjValue.put("from", from);
			jsonObjValue.put("username", name);
			jsonObjValue.put("ack_mark", "0");
			jsonObjValue.put("subject", subject);
			
			JSONObject jsonObjRequest  = new JSONObject();
			
			for (String key : b.keySet()) {  
			     Object value = b.get(key);
				 // An entry whose value is null is left out of request, since put with null
				 // removes the key instead of storing it.
				 jsonObjRequest.put(key,value);
			}
			
			jsonObjValue.put("request", jsonObjRequest);
            
            jsonObjMessage.put("message", jsonObjValue);
         } catch (Exception e) {
            e.printStackTrace();
         }
		
		return jsonObjMessage.toString();
	}	
}
