/*
 * Lets a component's nine strings travel in a Parcel: writeToParcel writes them and the private
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.jaltatia.mobile.hybridframework.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A component of the hybrid app: component.xml, with the folder it lies in (path) and its entry
 * page (url, absUrl).
 */
public class RDComponentInfo implements Parcelable {
	public String name;
	public String path;
	public String bgcolor;
	public String className;
	public String absUrl;
	public String version;
	public String entry;
	public String description;
	public String url;

	public RDComponentInfo() {
	}

	/**
	 * Reads must follow the order of writeToParcel exactly; a field added to one side only shifts
	 * every later value.
	 */
	private RDComponentInfo(Parcel in) {
		name = in.readString();
		path = in.readString();
		bgcolor = in.readString();
		className = in.readString();
		absUrl = in.readString();
		version = in.readString();
		entry = in.readString();
		description = in.readString();
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(bgcolor);
		dest.writeString(className);
		dest.writeString(absUrl);
		dest.writeString(version);
		dest.writeString(entry);
		dest.writeString(description);
		dest.writeString(url);
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	/**
	 * Android finds CREATOR by this exact name to rebuild the object from a Parcel; newArray
	 * serves array reads.
	 */
	public static final Creator<RDComponentInfo> CREATOR = new Creator<RDComponentInfo>() {
		@Override
		public RDComponentInfo createFromParcel(Parcel in) {
			return new RDComponentInfo(in);
		}

		@Override
		public RDComponentInfo[] newArray(int size) {
			return new RDComponentInfo[size];
		}
	};
}
