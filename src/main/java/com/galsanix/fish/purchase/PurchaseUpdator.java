/*
 * Callback base with empty defaults; callers override only the purchase events they need.
 */
package com.galsanix.fish.purchase;

public class PurchaseUpdator
{
	public void OnPurchaseChanged(Consts.PurchaseState purchaseState)
	{
	}
	
	public void OnPurchaseRestoreResult(boolean bResult)
	{
	}
}
