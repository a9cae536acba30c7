package com.pelnoren.audiobook.app.area;

import android.text.TextUtils;

import com.pelnoren.audiobook.R;

/**
 * Table of the supported regions (ISO 3166 code, calling code, name, currency symbol) and lookup
 * by the device's SIM country.
 */
public class RegionCodesGenerator {

	private final CountryCallingCodesEntity[] mCountryCallingCodes = {
			new CountryCallingCodesEntity("CN", "86", R.string.region_name_cn, R.string.currency_symbol_cny),
			new CountryCallingCodesEntity("HK", "852", R.string.region_name_hk, R.string.currency_symbol_hkd),
			new CountryCallingCodesEntity("TW", "886", R.string.region_name_tw, R.string.currency_symbol_twd),
			new CountryCallingCodesEntity("SG", "65", R.string.region_name_sg, R.string.currency_symbol_sgd),
			new CountryCallingCodesEntity("MY", "60", R.string.region_name_my, R.string.currency_symbol_myr),
			new CountryCallingCodesEntity("US", "1", R.string.region_name_us, R.string.currency_symbol_usd)
	};

	public RegionCodesGenerator() {
	}

	/**
	 * @param deviceICC the SIM country code, e.g. "tw" (case does not matter)
	 * @return the matching region, or null when the code is empty or not in the table
	 */
	public CountryCallingCodesEntity findCountryCallingCodeByDeviceICC(String deviceICC) {
		if (TextUtils.isEmpty(deviceICC)) {
			return null;
		}
		for (CountryCallingCodesEntity entity : mCountryCallingCodes) {
			if (entity.brevityCode.equalsIgnoreCase(deviceICC.trim())) {
				return entity;
			}
		}
		return null;
	}
}
