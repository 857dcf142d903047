/*
 * Renders the field map from the message builder into the TRML trade XML and sends it as a text
 * message to an outbound queue. The constructor connects the inner Sender once. notify fills the
 * SPOT_XML template through process, which escapes each value, and hands the text to the Sender.
 * The Sender takes its connection settings from the configuration properties prefixed OUT. and
 * creates its queue sender again after a failed send while still connected.
 */
package com.galtaren.notifications.stp.traiana;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.notifications.stp.STPFactory;
import com.galtaren.notifications.stp.STPNotifier;
import com.galtaren.stpClient.mq.BaseConnector;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.JMSException;

public class TrainaSTPNotifier implements STPNotifier{
  private static Log log = LogFactory.getLog(TrainaSTPNotifier.class);     
  private Sender mqSender;
  /**
   * Matches {name} placeholders; group 1 is the text between the braces, which may be empty.
   */
  private static Pattern tokenPattern = Pattern.compile("\\{([^}]*)\\}");
  public static String SPOT_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
"<Message TRMLVersion=\"TRML 1.04\" Type=\"TRML_TRADE\" xmlns:xalan=\"http://xml.apache.org/xalan\">\n"+
"    <Request Id=\"{requestId}\">\n"+
"        <TradeEvent Product=\"{tradeEventProduct}\" Action=\"REPORT\" Type=\"{tradeEventType}\" Process=\"NEW\" TradeRef=\"{tradeRef}\">\n"+
"            <BlockTrade Notes=\"{blockTradeNotes}\">\n"+
"                <TradeHeader>\n"+
"                    <Parties>\n"+
"                        <TradeReporter TicketNum=\"{ticketNum}\" Value=\"{tradeRepValue}\" ReportingParty=\"{reportingParty}\" Region=\"{region}\"/>\n"+
"                        <Counterparty Value=\"{counterpartyValue}\"/>\n"+
"                        <PrimeBroker Value=\"{primeBrokerValue}\"/>\n"+
"                        <ECN Value=\"{ecnValue}\"/>\n"+
"                    </Parties>\n"+
"                    <TradeDate Value=\"{tradeDate}\"/>\n"+
"                </TradeHeader>\n"+
"                <TradeDetails>\n"+
"                    <FX Product=\"{fxProduct}\" TradedAmtNear=\"{tradeAmtNear}\" TradedCcy=\"{tradedCcy}\" CounterCcy=\"{counterCcy}\" Direction=\"{direction}\">\n"+
"                        <DealtRateNear Value=\"{nearRate}\" QuoteTerms=\"{quoteTerms}\" FwdPoints=\"{fwdPoints}\" SpotRate=\"{spotRate}\" AllInRate=\"{allInRate}\"/>\n"+
"                        <ValueDateNear Value=\"{valueDateNear}\"/>\n"+
"                    </FX>\n"+
"                </TradeDetails>\n"+
"            </BlockTrade>\n"+
"        </TradeEvent>\n"+
"    </Request>\n"+
"</Message>\n";
  public TrainaSTPNotifier() {
    // Connection failures in init are logged with their cause; notify then reports false.
    init();
  }
  protected void init() {
    try{
      mqSender = new Sender();
      mqSender.initialize();
      mqSender.connect();
    }catch(Exception ex){
      log.error("Exception in initializing TraianaSTPNotifier", ex);
    }   
  }
  
  public boolean notify(Object obj) {
    try {    
      // obj is expected to be the map from the message builder; a null or non-map argument throws
      // here or in process and is reported as false.
      Map params = (Map) obj;
      String outputText = process(SPOT_XML,params);
      log.info("TrainaSTPNotifier.convertToTraianaXml : " + outputText);      
      boolean sent = mqSender.sendTextMessage(outputText);
      log.info(" Triana XML sent out "+sent);
      return sent;
    } catch (Exception e) {
      log.error("Error in marshalling into an xml", e);
      return false;
    }
  }
  
  public static String process(String template, Map<String, Object> params) {
    StringBuffer sb = new StringBuffer();
    Matcher myMatcher = tokenPattern.matcher(template);
    while (myMatcher.find()) {
      String field = myMatcher.group(1);
      // The text before the match is copied with an empty replacement and the value is appended
      // directly, so $ signs and backslashes in values are never read as group references by
      // appendReplacement.
      myMatcher.appendReplacement(sb, "");
      // A placeholder with no map entry, or with a null value, becomes the text null.
      sb.append(escapeXml(params.get(field)));
    }
    myMatcher.appendTail(sb);
    return sb.toString();
  }

  // Values are placed inside XML attributes, so markup characters must be escaped
  private static String escapeXml(Object value) {
    // For example, A&B is written as A&amp;B.
    String text = String.valueOf(value);
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&apos;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
  
  
  /**
   * Connector for the outbound queue named by the IDC.Broker.QueueName setting.
   */
  class Sender extends BaseConnector {

    public boolean initialize() {
      Properties props = new Properties();
      // Every OUT.-prefixed setting is copied with the prefix removed, so OUT.IDC.Broker.QueueName
      // becomes IDC.Broker.QueueName, the key that sendTextMessage and createQueue look up in
      // serverProperties.
      Properties outboundProperties = STPFactory.getInstance().getTraianaConfiguration().getPropertiesWithPrefix("OUT.");     
      for(Iterator iter = outboundProperties.keySet().iterator();iter.hasNext();) {
        String key = (String)iter.next();
        String subKey = key.substring("OUT.".length());
        log.info("Traina MQSeries property "+subKey+" value "+outboundProperties.getProperty(key));
        props.setProperty(subKey, outboundProperties.getProperty(key));
      }
      super.initialize(props);
      return true;
    }

    public boolean sendTextMessage(String message) {
      boolean sendValue =
        iMQManager.sendMessage(serverProperties.getProperty("IDC.Broker.QueueName"), false, message);

      // A failed send is passed to handleErrorMessage as a JMSException so the base connector can
      // react, and the call reports false.
      if (!sendValue) {
        handleErrorMessage(new JMSException("INVALID SESSION"));
        return false;
      }
      return sendValue;
    }
    
    public boolean createQueue() {
      return
        iMQManager.createSender(
          serverProperties.getProperty("IDC.Broker.QueueName"),
          false);
    }     
    
    public void handleErrorMessage(JMSException jmsException){
      super.handleErrorMessage(jmsException);
      // After the base handling, the queue sender is created again only if the connector still
      // reports itself connected.
      if(bConnected){
        createQueue() ;
      }
    }
  } 
}
