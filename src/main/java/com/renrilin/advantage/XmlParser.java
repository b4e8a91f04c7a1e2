/*
 * Pulls values out of XML held as raw bytes by searching for literal <tag> and </tag> byte
 * sequences. Each search ends at the first 0 byte, so the data may be a zero-padded buffer.
 * getXmlTagBytes extracts the bytes between the tags, and the string, integer, float and boolean
 * getters convert them, throwing an Exception when the tag is missing. getXmlTagInteger instead
 * reads a number written right after <tag up to the next >.
 */
package com.renrilin.advantage;

import java.util.Arrays;

class XmlParser {

	private static final String TAG = XmlParser.class.getName();

	// Returns the index of toFind in data from start, stopping at the first 0 byte; -1 if not found
	private static int indexOfBytes(int start, byte[] data, byte[] toFind){
		// Empty matches stop at the first 0 byte; a match must fit within data.
		if (data == null || toFind == null || data.length < toFind.length) return -1;
		int bytesFound = -1;
		// The outer bound keeps i+j inside data; a start beyond that bound returns -1.
		matchLoop: for (int i = start; i <= data.length - toFind.length; i++) {
			if (data[i] == 0) break;
			for (int j=0; j < toFind.length; j++) {
				if (data[i+j] != toFind[j]) {
					continue matchLoop;
				}
			}
			bytesFound = i;
			break;
		}
		return bytesFound;
	}

	/**
	 * Decodes with the platform default charset; <tag></tag> gives an empty string.
	 */
	public static String getXmlString(byte[] data, byte[] tag) throws Exception{
		byte[] xmlBytes = getXmlTagBytes(data, tag);
		if (xmlBytes == null) throw new Exception("XML String is null");
		String xmlString = new String(xmlBytes);

		return xmlString;
	}


	private static byte[] wrapOpenTag(byte[] tag) {

		byte[] openTag = new byte[tag.length + 2];
		openTag[0] = '<';
		openTag[openTag.length-1] = '>';
		System.arraycopy(tag, 0, openTag, 1, tag.length);

		return openTag;
	}
	private static byte[] wrapCloseTag(byte[] tag) {

		byte[] closeTag = new byte[tag.length + 3];
		closeTag[0] = '<';
		closeTag[1] = '/';
		closeTag[closeTag.length-1] = '>';
		System.arraycopy(tag, 0, closeTag, 2, tag.length);

		return closeTag;
	}

	public static boolean hasNonEmptyTag (byte[] data, byte[] tag) {
		byte[] openTag = wrapOpenTag(tag);

		int openTagIndex = indexOfBytes(0,data,openTag);
		if (openTagIndex >= 0) { // the tag is found
			byte[] closeTag = wrapCloseTag(tag);

			// The closing tag is searched from the opening tag's position, so a close tag that
			// appears earlier is ignored.
			int closeTagIndex = indexOfBytes(openTagIndex, data, closeTag);

			if (openTagIndex + openTag.length < closeTagIndex + closeTag.length) return true;
		}

		return false;
	}

	public static Integer getXmlInteger(byte[] data, byte[] tag) throws Exception {

		String xmlIntegerString = getXmlString(data,tag);

		if (xmlIntegerString == null) throw new Exception("XML Integer is null");

		// Remove potential decimal points
		int decimalPointIndex = xmlIntegerString.indexOf(".");
		// Keeps the part before the first point, so 23.7 gives 23; a leading point, as in .5, is
		// not cut and makes parsing throw.
		if (decimalPointIndex > 0) xmlIntegerString = xmlIntegerString.substring(0,decimalPointIndex);

		Integer value = Integer.valueOf(xmlIntegerString);

		return value;
	}


	public static Float getXmlFloat(byte[] data, byte[] tag) throws Exception {

		String xmlFloatString = getXmlString(data,tag);

		if (xmlFloatString == null) throw new Exception("XML Float is null");

		Float value = Float.valueOf(xmlFloatString);

		return value;
	}
	
	public static Boolean getXmlBoolean(byte[] data, byte[] tag) throws Exception {

		Integer value = getXmlInteger(data,tag);
		
		if(value == null) throw new Exception("XML Boolean is null");
		
		// Only 1 is true, so 2 is false and 1.0 is true after truncation.
		return value == 1;
	}
	

	public static Integer getXmlTagInteger(byte[] xml, byte[] tag) throws Exception {
		Integer retVal = null;

		// Only < is prepended, so tag zone matches <zone3> and reads 3.
		byte[] wrappedTag = new byte[tag.length+1];
		wrappedTag[0] = '<';
		System.arraycopy(tag, 0, wrappedTag, 1, tag.length);

		int startIndex = indexOfBytes(0,xml, wrappedTag);

		if (startIndex >= 0) {
			byte[] tagClose = ">".getBytes();
			int dataStartIndex = startIndex + wrappedTag.length;
			int dataEndIndex = indexOfBytes(dataStartIndex, xml, tagClose);
			// Both a missing > (index -1) and an empty value such as <zone> fail this test and
			// reach the exception below.
			if (dataStartIndex < dataEndIndex) {
				byte[] dataString = new byte[dataEndIndex - dataStartIndex];
				System.arraycopy(xml, dataStartIndex, dataString, 0, dataString.length);
				String s = new String(dataString);
				retVal = Integer.valueOf(s);
			}

		}

		if (retVal == null) {
			throw new Exception("XML tag not found - " + new String(tag) + " in :" + new String(xml));
		}
		return retVal;
	}

	private static byte[] getXmlTagBytes(byte[] data, byte[] tag) throws Exception{
		byte[] retVal = null;

		byte[] openTag = wrapOpenTag(tag);

		int openTagIndex = indexOfBytes(0,data,openTag);
		if (openTagIndex >= 0) { // the tag is found
			byte[] closeTag = wrapCloseTag(tag);

			int closeTagIndex = indexOfBytes(openTagIndex, data, closeTag);

			// Equal indexes mean <tag></tag> and give an empty array; a missing close tag (-1)
			// leaves retVal null, which leads to the exception.
			if (openTagIndex + openTag.length < closeTagIndex) {
				retVal = Arrays.copyOfRange(data,openTagIndex + openTag.length,closeTagIndex);
			} else if (openTagIndex + openTag.length == closeTagIndex) {
				retVal = new byte[0];
			}
		}

		if (retVal == null) {
			throw new Exception("XML tag not found - \"" + new String(tag) + "\" in :" + new String(data));
		}
		return retVal;
	}
}
