/*
 * Holds one subscription record with its id, name, advertising flag, email limit and sent count,
 * plus a collection of device entries, and builds a text summary of them in toString.
 */
package uk.co.gallenix.domain;

import java.util.Collection;
import java.util.Iterator;

public class Subscription {
	
    private Long id;
	
	private String name;
	
	private Boolean advertising;
	
    /**
     * Stored as a double though setMaxEmails takes an int, so setting 50 makes getMaxEmails return
     * 50.0.
     */
    private double maxEmails;
    
    private double emailsSent;
    
    /**
     * Raw collection whose elements toString casts to BraberixSubscription, so any other element
     * type there throws ClassCastException.
     */
    private Collection subscriptions;

	

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getAdvertising() {
		return advertising;
	}

	public void setAdvertising(Boolean advertising) {
		this.advertising = advertising;
	}

	public double getMaxEmails() {
		return maxEmails;
	}

	public void setMaxEmails(int maxEmails) {
		this.maxEmails = maxEmails;
	}

	public double getEmailsSent() {
		return emailsSent;
	}

	public void setEmailsSent(int emailsSent) {
		this.emailsSent = emailsSent;
	}
	
	public Collection getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(Collection subscriptions) {
		this.subscriptions = subscriptions;
	}

	@Override
	public String toString() {
		// Name and email limit each end with a newline; for every device entry its Bluetooth id,
		// shared secret and alias are then appended with no separators, e.g. name "Gold", limit 50
		// gives "Gold\n50.0\n" before them.
		String reply = name + "\n";
		reply += maxEmails + "\n";
		if(getSubscriptions() != null){
			Iterator iter = getSubscriptions().iterator();
			while(iter.hasNext()){
				BraberixSubscription sub = (BraberixSubscription) iter.next();
				reply += sub.getBluetoothId();
				reply += sub.getSharedSecret();
				reply += sub.getDeviceAlias();
			}
		}
		return reply;
	}


}
