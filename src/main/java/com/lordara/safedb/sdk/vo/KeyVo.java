/*
 * Holds three byte arrays, xorKey, mstKey and mstIv, set and read through plain accessors;
 * toString renders each through CommonUtil.getEncodeValue, and clear wipes them in place before
 * dropping the references.
 */
package com.lordara.safedb.sdk.vo;

import com.lordara.safedb.sdk.util.CommonUtil;
import com.lordara.safedb.sdk.util.SafeDBUtil;

public class KeyVo {
    private byte[] xorKey;
    private byte[] mstKey;
    private byte[] mstIv;
    public byte[] getXorKey() {
        return xorKey;
    }
    /**
     * Setters keep the caller's array itself, not a copy, so a later clear also zeroes the
     * caller's array.
     */
    public void setXorKey(byte[] xorKey) {
        this.xorKey = xorKey;
    }
    public byte[] getMstKey() {
        return mstKey;
    }
    public void setMstKey(byte[] mstKey) {
        this.mstKey = mstKey;
    }
    public byte[] getMstIv() {
        return mstIv;
    }
    public void setMstIv(byte[] mstIv) {
        this.mstIv = mstIv;
    }
    
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	// getEncodeValue takes a byte[][], so each key is wrapped as a one-element array.
    	sb.append("xorKey=").append(CommonUtil.getEncodeValue(new byte[][]{xorKey}));
    	sb.append(",mstKey=").append(CommonUtil.getEncodeValue(new byte[][]{mstKey}));
    	sb.append(",mstIv=").append(CommonUtil.getEncodeValue(new byte[][]{mstIv}));
    	return sb.toString();
    }
    
    public void clear() {
    	// Zero-filling first overwrites the key bytes, which setting the fields to null alone
    	// would leave in memory.
    	SafeDBUtil.zeroFill(xorKey);
    	SafeDBUtil.zeroFill(mstKey);
    	SafeDBUtil.zeroFill(mstIv);
    	xorKey = null;
    	mstKey = null;
    	mstIv = null;
    }
}
