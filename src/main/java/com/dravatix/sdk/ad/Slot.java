package com.dravatix.sdk.ad;

import java.util.ArrayList;

/**
 * An ad place of an issue and the campaigns that may fill it.
 */
public class Slot {
	private String slotID;
	private String slotType;
	private ArrayList<Campaign> arrCampaign = new ArrayList<Campaign>();

	public Slot(String slotID, String slotType) {
		this.slotID = slotID;
		this.slotType = slotType;
	}

	public String getSlotID() {
		return slotID;
	}

	public String getSlotType() {
		return slotType;
	}

	public ArrayList<Campaign> getCampaigns() {
		return arrCampaign;
	}

	/** Asks for the content of campaigns that lack it, as Campaign.hasContent does. */
	public boolean hasContent() {
		boolean result = false;
		for (Campaign campaign : arrCampaign) {
			// |= rather than || so every campaign is asked, not only those up to the first with
			// content.
			result |= campaign.hasContent();
		}
		return result;
	}

	public boolean isUseable() {
		// False for a slot with no campaigns.
		for (Campaign campaign : arrCampaign) {
			if (campaign.isUsable()) {
				return true;
			}
		}
		return false;
	}
}
