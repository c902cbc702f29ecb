/*
 * Models one stored snapshot of a blob: an ID, name, size, URL and a string metadata map from
 * which the boot, timestamp, session and OS-disk facts are read. The metadata accessors and
 * compareTo all read that shared map, so it must be set through setMetadata before any of them is
 * called. Ordering supports sorting snapshots either by session or by creation time.
 */
package com.mimenex.cloud.model;

import java.sql.Timestamp;
import java.util.HashMap;

public class BlobSnapshot implements Comparable<BlobSnapshot>
{   
    private String snapshotID; 
    private String name;
    
    /**
     * Holds values keyed by the METADATA_KEY_* constants; every derived getter parses or compares
     * a value taken from here.
     */
    private HashMap<String, String> metadata;
    
    private long size;
    
    private String url;
    
    public static final String METADATA_KEY_BOOTABLE = "Bootable";
    public static final String METADATA_KEY_TIMESTAMP = "Timestamp"; 
    public static final String METADATA_KEY_GUID = "SessionGuid";
    public static final String METADATA_KEY_SESSIONNUM = "SessionNum";
    public static final String METADATA_KEY_IS_OS_DISK = "IsOSDisk";
    public static final String OS_DISK = "1";
    
    public String getSnapshotID()
    {
        return snapshotID;
    }

    public void setSnapshotID(String snapshotID)
    {
        this.snapshotID = snapshotID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    public HashMap<String, String> getMetadata()
    {
        return metadata;
    }
    
    public void setMetadata(HashMap<String, String> metadata)
    {
        this.metadata = metadata;
    }
    
    /**
     * The branch is chosen only by the argument's snapshot ID, so mixing snapshots with and
     * without IDs in one sort can give an inconsistent order.
     */
    @Override
    public int compareTo(BlobSnapshot b)
    {
        // without a snapshot ID: order by session number, then by name
        if(b.getSnapshotID() == null || b.getSnapshotID().length() == 0)
        {
            final String sessNum1 = this.metadata.get(BlobSnapshot.METADATA_KEY_SESSIONNUM);
            final String sessNum2 = b.metadata.get(BlobSnapshot.METADATA_KEY_SESSIONNUM);
            // Equal session strings fall back to name order so that snapshots from the same
            // session still get a stable order.
            if (sessNum1.equals(sessNum2))
            {
                return this.name.compareTo(b.name);
            }
            // Session numbers are parsed as longs so "9" sorts before "10"; a plain string compare
            // would put "10" first.
            return Long.compare(Long.parseLong(sessNum1), Long.parseLong(sessNum2));
        }
        else
        // with a snapshot ID: order by timestamp
        {
            // Wrapping the parsed milliseconds in Timestamp gives the same order as comparing the
            // two longs directly.
            Timestamp t1 = new Timestamp(Long.parseLong(this.metadata.get(BlobSnapshot.METADATA_KEY_TIMESTAMP)));
            Timestamp t2 = new Timestamp(Long.parseLong(b.metadata.get(BlobSnapshot.METADATA_KEY_TIMESTAMP)));
            return t1.compareTo(t2);
        }
        
    }
    
    
    public boolean isBootable()
    {
        // Any value other than "false" (in any case) counts as bootable, so "FALSE" gives false
        // but "no" gives true; the key must be present.
        return !this.metadata.get(METADATA_KEY_BOOTABLE).equalsIgnoreCase("false");
    }
    
    public long getTimeStamp()
    {
        return Long.parseLong(this.metadata.get(METADATA_KEY_TIMESTAMP));
    }
    
    public String getGuid()
    {
        return this.metadata.get(METADATA_KEY_GUID);
    }
    
    public String getSessionNum()
    {
        return this.metadata.get(METADATA_KEY_SESSIONNUM);
    }
    
    public boolean isOSDisk()
    {
    	// Only the exact string "1" marks an OS disk, so "true" or " 1" gives false.
    	return this.metadata.get(METADATA_KEY_IS_OS_DISK).equals(OS_DISK);
    }

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	} 
}
