/*
 * Runs one card sale or refund on a Bluetooth payment terminal through the Headstart API on its
 * own thread, and publishes progress through static volatile fields that other threads can poll.
 * run checks payment.testmode in unicentaopos.properties in the user's home: in test mode it sends
 * a fixed sale to a MockHeadstart, otherwise initPayment finds the configured terminal, connects
 * with the hex shared secret and charges or refunds the static AMOUNT. The instance passes itself
 * as the library's callback handler, so device-state, completion, error and timeout events update
 * DEVICE_STATE, FINANCIAL_TRANSACTION_RESULT and PAYMENT_COMPLETE. Callers set AMOUNT before
 * start().
 */
package uk.co.gallenix.payment;

import com.braberix.headstart.api.DeviceDescriptor;
import com.braberix.headstart.api.DeviceDiscoveryListener;
import com.braberix.headstart.api.DeviceStateListener;
import com.braberix.headstart.api.FinancialTransactionResult;
import com.braberix.headstart.api.Headstart;
import com.braberix.headstart.api.HeadstartDeviceConnection;
import com.braberix.headstart.api.HeadstartDeviceDiscovery;
import com.braberix.headstart.api.HeadstartOperationException;
import com.braberix.headstart.api.SignatureVerifier;
import com.braberix.headstart.api.TimeoutException;
import com.braberix.headstart.api.TimeoutHandler;
import com.braberix.headstart.eft.DeviceState;
import com.braberix.headstart.pc.local.LocalHeadstart;
import com.braberix.headstart.pc.simulator.MockHeadstart;
import com.braberix.util.HexFormat;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

import uk.co.gallenix.common.Utilities;
import uk.co.gallenix.controller.PosAppsProperties;

public class Braberix extends Thread implements DeviceDiscoveryListener, DeviceStateListener, SignatureVerifier, TimeoutHandler{

	
	static final Logger logger = Logger.getLogger(Braberix.class);
	
	/**
	 * Shared between the payment thread, the library callbacks and any polling code; volatile
	 * makes each write visible to other threads.
	 */
	public static volatile Boolean PAYMENT_COMPLETE = false;
	public static volatile String DEVICE_STATE = "posApps Pay Initialising ...";
	public static volatile FinancialTransactionResult FINANCIAL_TRANSACTION_RESULT = null;
	
	HeadstartDeviceDiscovery discovery = null;
	Headstart headstart = LocalHeadstart.getInstance();
	DeviceDescriptor ped=null;
	HeadstartDeviceConnection headstartConnection = null;
	/**
	 * Hex text from the application properties, turned into bytes by HexFormat.hexToBytes when the
	 * connection is opened.
	 */
	String sharedSecret = PosAppsProperties.getProperties().getProperty("BraberixSharedSecret");
	/**
	 * Positive amounts become a sale, zero or negative ones a refund of the absolute value.
	 */
	public static Double AMOUNT;
	private static final String UNICENTA_PROPERTIES = System.getProperty("user.home") +"/unicentaopos.properties";
	private String currencyCode = "";
	
	
	public Braberix(){
		// Read once here, so edits to the properties file reach only instances built later.
		currencyCode = getCurrencyCode();
		setFinancialTransactionResult(null);
	}
	
	/**
	 * Also assigns the currencyCode field; if the file cannot be read, properties stay empty, so a
	 * null country is passed on and the error text shows as device state.
	 */
	private String getCurrencyCode(){
		Properties properties = new Properties();
    	try (FileInputStream in = new FileInputStream(UNICENTA_PROPERTIES)) {
    	    properties.load(in);
    	}
    	catch (Exception e) {
    	    System.err.println("Problem loading Unicenta properties file");
    	    System.err.println(e);
    	    setDeviceState("Problem loading Unicenta properties file");
    	}
    	// convert the locale to the braberix currency code
    	currencyCode = Utilities.getBraberixCurrencyCode(properties.getProperty("user.country"));
    	return currencyCode;
	}
	
	/**
	 * Boolean.valueOf gives true only for "true" in any case; a missing property or unreadable
	 * file selects the real terminal.
	 */
	private Boolean isSimulated(){
		
		Boolean testmode = false;
		
		Properties properties = new Properties();
    	try (FileInputStream in = new FileInputStream(UNICENTA_PROPERTIES)) {
    	    properties.load(in);
    	    testmode = Boolean.valueOf(properties.getProperty("payment.testmode"));
    	}
    	catch (Exception e) {
    	    System.err.println("Problem loading Unicenta properties file");
    	    System.err.println(e);
    	}
		return testmode;
	}
	
	/**
	 * Converts a currency amount to whole minor units: 12.5 formats as "12.50" and returns 1250,
	 * and -3.2 returns -320.
	 */
	private int getBraberixValue(Double amount){
		DecimalFormat df = new DecimalFormat("#.00");
		String s = df.format(amount);
    	// Locales with a comma decimal separator format "12,50", which Double.valueOf would
    	// reject.
    	s = s.replace(",", ".");
       	Double d = Double.valueOf(s);
       	d = d*100;
       	// Rounding absorbs float error after multiplying, e.g. 1.15 * 100 gives
       	// 114.99999999999999, rounded to 115.
       	int value = (int) Math.round(d);
       	return value;
	}
	
	public void initPayment(){
		try{
			headstartConnection = headstart.openDeviceConnection(getPed(), "EFT", HexFormat.hexToBytes(sharedSecret));
			headstartConnection.connect();
			logger.debug("Connected ? " + headstartConnection.getState() + "=3");
			System.out.println("Connected ? " + headstartConnection.getState() + "=3");
			// A null AMOUNT makes the format call throw, which the catch below turns into an error
			// state.
			int value = getBraberixValue(AMOUNT);
			if(value >0 ){
				FinancialTransactionResult result = headstartConnection.sale(value, currencyCode, true, this, this, null);
				FINANCIAL_TRANSACTION_RESULT = result;
			}else{
				int refundAmount = Math.abs(value);
				FinancialTransactionResult refund = headstartConnection.refund(refundAmount, currencyCode, true, this, this, null);
				FINANCIAL_TRANSACTION_RESULT = refund;
			}
			logger.debug("Braberix result " + FINANCIAL_TRANSACTION_RESULT.toString());
			System.out.println("Braberix result: " + FINANCIAL_TRANSACTION_RESULT.toString());
        }catch(Exception e){
        	// Any failure clears the result and sets PAYMENT_COMPLETE so a poller stops waiting
        	// and sees the error message. PAYMENT_COMPLETE is not cleared on the success path, so
        	// a true value from an earlier payment stays until setPaymentComplete resets it.
        	setFinancialTransactionResult(null);
        	System.out.println("initPayment Exception :\n" + e);
        	setDeviceState("Error completing payment - please try again ...");
        	setPaymentComplete(Boolean.TRUE);
        }finally{
    		// Disconnects after both success and failure.
    		if(headstartConnection != null){
    			headstartConnection.disconnect();
    		}
        }
	}
	
	
	/**
	 * Returns the discovered Bluetooth device whose name equals the BraberixPed property, or null
	 * when none matches, since ped is reset after each non-matching entry. On a discovery failure
	 * it marks the payment complete and returns whatever ped already held.
	 */
	private DeviceDescriptor getPed(){
		try{
			discovery = headstart.getDeviceDiscovery("BT");			
			Vector devices = discovery.discoverDevices(this, false);
			Iterator iter = devices.iterator();
			while(iter.hasNext()){
				ped = (DeviceDescriptor)iter.next();
				if(ped.getName().equals(PosAppsProperties.getProperties().getProperty("BraberixPed"))){
					break;
				}
				ped = null;
			}
		}catch(Exception e){
			setPaymentComplete(Boolean.TRUE);
			logger.debug("BrabeRix Exception !! ");
			setDeviceState("Not able to connect - is the terminal on?");
			e.printStackTrace();
		}
		return ped;
	}
	
	/**
	 * Builds entries for a device picker: a prompt string first, then each discovered device name.
	 * An os.name of exactly "Mac OS X" yields one message instead, and a discovery failure leaves
	 * just the prompt plus any names gathered before it.
	 */
	public List getBlueToothDevices(){
		List reply = new ArrayList();
		if(System.getProperty("os.name").equals("Mac OS X")){
			reply.add("Mac OS X not supported yet");
		}else{
			reply.add("Select Payment Device");
			try{
				discovery = headstart.getDeviceDiscovery("BT");
				Vector devices = discovery.discoverDevices(this, false);
				Iterator iter = devices.iterator();
				while(iter.hasNext()){
					ped = (DeviceDescriptor)iter.next();
					reply.add(ped.getName());
				}
			}catch(Exception e){
				logger.debug("BrabeRix Exception !! ");
				e.printStackTrace();
				setDeviceState("Error getting Bluetooth device - make sure device is on");
			}
		}
		return reply;
	}
	
	/**
	 * Sends a fixed sale of 100000 minor units to a mock connection, passing this instance for all
	 * three handler arguments. Only HeadstartOperationException is caught here.
	 */
	public void simulatePayment(){
		setPaymentComplete(Boolean.FALSE);
		MockHeadstart mh = new MockHeadstart();
		HeadstartDeviceConnection conn = null;
		try{
			conn = mh.openDeviceConnection("BT", "btspp://device1", "EFT", null);
			conn.connect();
			FINANCIAL_TRANSACTION_RESULT = conn.sale(100000, currencyCode, true, this, this, this);
			System.out.println("##### Results from transaction ######");
			System.out.println(FINANCIAL_TRANSACTION_RESULT.customerReceipt);
			System.out.println(FINANCIAL_TRANSACTION_RESULT.toString());
		}catch(HeadstartOperationException e){
			setPaymentComplete(Boolean.TRUE);
			e.printStackTrace();
		}finally{
			if(conn != null)
			conn.disconnect();
		}
	}	
	
	public void run(){
		if(isSimulated()){
			simulatePayment();
		}else{
			initPayment();
		}
		logger.debug( "THread is alive : " + this.isAlive());
	}
	
	@Override
	public void onDeviceState(HeadstartDeviceConnection connection, DeviceState state) {
		logger.debug("onDeviceState Event ");
		logger.debug(connection);
		logger.debug(state.toString());
		// Forwards the terminal's own status text for display.
		setDeviceState(state.getStatusMessage());
		
	}
	
	@Override
	public void onTransactionCompleted(HeadstartDeviceConnection connection, FinancialTransactionResult result) {
		logger.debug("onTransactionCompleted EVent ");
		logger.debug(connection);
		logger.debug(result);
		System.out.println("onTransactionCompleted EVent fired");
		// The result is stored before PAYMENT_COMPLETE is set, so a poller that sees completion
		// also finds the result.
		setFinancialTransactionResult(result);
		System.out.println("Financial status : " + result.financialStatus);
		System.out.println("Tansaction status : " + result.transactionStatus);
		setPaymentComplete(Boolean.TRUE);
		setDeviceState(result.financialStatus);
	}
	
	@Override
	public void onTransactionError(HeadstartDeviceConnection connection,
			Throwable e) {
		setDeviceState("Error with transaction \n\r" + e.getMessage());
		// Ends the wait so the caller can show the error text set above.
		setPaymentComplete(Boolean.TRUE);
		
		System.out.println("onTransactionError event");
		logger.debug("onTransactionError EVent ");
		logger.debug(connection);
		logger.debug(e);
	}
	@Override
	public void onDeviceFound(HeadstartDeviceDiscovery deviceDiscovery, DeviceDescriptor descriptor) {
		
		setDeviceState("Device Found.");
		logger.debug("Device Found  !! ");
	}
	@Override
	public void onDiscoveryCompleted(HeadstartDeviceDiscovery deviceDiscovery, Vector devices) {
		setDeviceState("Discovery Complete");
		logger.debug("Discovery Complete  !! ");
	}
	/**
	 * Both signature callbacks only log.
	 */
	@Override
	public void verifySignature(HeadstartDeviceConnection connection, String signature) {
		logger.debug("verifySignature ");
	}
	@Override
	public void verifySignature(HeadstartDeviceConnection connection, String signature, int value) {
		logger.debug("verifySignature !! ");
		
	}
	@Override
	public boolean handleTimeout(TimeoutException timeoutException) {
		// Shows the timeout in the device state; true is returned to the library, and
		// PAYMENT_COMPLETE is not set here.
		setDeviceState("Transaction timed out \n\r" + timeoutException);
		logger.debug("TimeoutException  !! ");
		System.out.println("handleTimeout event");
		return true;
	}
	
	
	/**
	 * @return whether the payment is complete
	 */
	public static Boolean getPaymentComplete() {
		return PAYMENT_COMPLETE;
	}

	/**
	 * @param paymentComplete whether the payment is complete
	 */
	public static void setPaymentComplete(Boolean paymentComplete) {
		PAYMENT_COMPLETE = paymentComplete;
	}

	/**
	 * @return the device state
	 */
	public static String getDeviceState() {
		return DEVICE_STATE;
	}

	/**
	 * @param deviceState the device state to set
	 */
	public static void setDeviceState(String deviceState) {
		DEVICE_STATE = deviceState;
	}

	/**
	 * @return the financial transaction result
	 */
	public static FinancialTransactionResult getFinancialTransactionResult() {
		return FINANCIAL_TRANSACTION_RESULT;
	}

	/**
	 * @param result the financial transaction result to set
	 */
	public static void setFinancialTransactionResult(FinancialTransactionResult result) {
		FINANCIAL_TRANSACTION_RESULT = result;
	}

	public static Double getAMOUNT() {
		return AMOUNT;
	}

	public static void setAMOUNT(Double amount) {
		AMOUNT = amount;
	}


}
