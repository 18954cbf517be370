package com.garlevel.xml;

/**
 * Appends text in call order without escaping names or values; callers must pair every open call
 * with a close call.
 */
public class XmlBuilder{

	StringBuffer buffer = new StringBuffer();
	
	public void openDocument(String name){
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><");
		buffer.append(name);
		buffer.append(">");
	}
	
	public void closeElement(String name){
		buffer.append("</");
		buffer.append(name);
		buffer.append(">");
	}
	
	public void writeElement(String name, String value){
		// A null value writes nothing, not an empty element.
		if(value!=null){
			buffer.append("<");
			buffer.append(name);
			buffer.append(">");
			buffer.append(value);
			buffer.append("</");
			buffer.append(name);
			buffer.append(">");
		}
	}
	
	public void openTag(String name){
		buffer.append("<");
		buffer.append(name);
		buffer.append(">");
	}
	
	public void closeTag(String name){
		buffer.append("</");
		buffer.append(name);
		buffer.append(">");
	}
	
	@Override
	public String toString(){
		return buffer.toString();
	}
}
