/*
 * Reads the serving cell from TelephonyManager and turns it into a list of CellIDInfo records. A
 * GSM cell yields the serving cell plus one entry per neighboring cell; a CDMA cell yields a
 * single entry. Country and network codes come from the network operator string through
 * parseMccMnc.
 */
package com.evrotia.goweather.celllocation;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

public class CellIDInfoManager {
	/***
	 * get the cellInfo of current location
	 * @param context 
	 * @return  cell info
	 * */
	public ArrayList<CellIDInfo> getCellIDInfo(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		ArrayList<CellIDInfo> cellIds = new ArrayList<CellIDInfo>();
		CellLocation location = telephonyManager.getCellLocation();
		// Returns null, not an empty list, when there is no cell location or its type is neither
		// GSM nor CDMA.
		if (location == null) {
			return null;
		}else if (location instanceof GsmCellLocation) {
			GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
			int lac = gsmCellLocation.getLac();
			String operator = telephonyManager.getNetworkOperator();
			CellIDInfo current = new CellIDInfo();
			// The operator string starts with the 3-digit country code followed by the network
			// code; e.g. "46001" gives country 460 and network 1, and strings shorter than 5
			// characters give 0.
			current.mMobileCountryCode = (operator == null) ? 0 : (operator.length() >= 5) ? parseMccMnc(operator
					.substring(0, 3)) : 0;
					current.mMobileNetworkCode = (operator == null) ? 0
							: (operator.length() >= 5) ? parseMccMnc(operator.substring(3, 5)) : 0;
					current.mCellId = gsmCellLocation.getCid();
					current.mLocationAreaCode = lac;
					current.mRadioType = "gsm";
					cellIds.add(current);
					List<NeighboringCellInfo> infos = telephonyManager
							.getNeighboringCellInfo();
					if (infos != null) {
						int size = infos.size();
						for (int i = 0; i < size; ++i) {
							// Neighbors get only their own cell id and the serving cell's area
							// code; radio type and operator codes are not set.
							CellIDInfo neighbor = new CellIDInfo();
							neighbor.mCellId = infos.get(i).getCid();
							neighbor.mLocationAreaCode = lac;
							cellIds.add(neighbor);
						}
					}
		}else if (location instanceof CdmaCellLocation) {
			CdmaCellLocation loc = (CdmaCellLocation) location;
			int stationId = loc.getBaseStationId();
			int networkId = loc.getNetworkId();
			int systemId = loc.getSystemId();
			CellIDInfo cdma = new CellIDInfo();
			// CDMA ids are placed in the GSM-style fields: base station as cell id, network id as
			// area code, system id as network code.
			cdma.mCellId = stationId;
			cdma.mLocationAreaCode = networkId;
			String operator = telephonyManager.getNetworkOperator();
			cdma.mMobileNetworkCode = systemId;
			cdma.mMobileCountryCode = (operator == null) ? 0 : (operator.length() >= 5) ? parseMccMnc(operator
			.substring(0, 3)) : 0;
			cdma.mRadioType = "cdma";

			cellIds.add(cdma);
		} else {
			return null;
		}
		return cellIds;
	}
	
	 /**
	  * Returns 0 when the text is not a valid integer.
	  */
	 private int parseMccMnc(String mmc) {
			int result = 0;
			try {
				result = Integer.parseInt(mmc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
}
