/*
 * Reads the adaptor's settings through the inherited property getters, under the name passed to
 * the superclass. initialize() parses the prime broker and filter flags, the default ECN text, the
 * org list and the per-counterparty ECN overrides into fields, so it must run before their getters
 * are used. Until then the flags are false and the list and map are null. The outbound broker
 * getters instead read their property on every call, falling back to a fixed default or to null.
 */
package com.galtaren.notifications.stp.traiana;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class TraianaConfiguration extends IdcMBeanC implements TraianaConfigurationMBean {

  private boolean pbAsSTPOrg;
  private boolean enableReportingPartyFilter;
  private List<String> reportingPartyForOrgs;
  private String ecnValue;
  private Map<String,String> ecnValueMap;

  public TraianaConfiguration() {
    super("TraianaAdaptor");
  }

  public void initialize() {
    pbAsSTPOrg = this.getBooleanProperty("TRML.PrimeBrokerAsSTPOrg", true);
    enableReportingPartyFilter = this.getBooleanProperty("EnableReportingPartyFilter", true);
    ecnValue = this.getStringProperty("TRML.ECN.VALUE","Integral ECN");
    // A value quoted in the property file is unwrapped by dropping its first and last characters,
    // so 'Some ECN' becomes Some ECN.
    if(ecnValue.startsWith("\"")|| ecnValue.startsWith("'")){
      ecnValue = ecnValue.substring(1, ecnValue.length() - 1);
    }
    String orgs = this.getStringProperty("SetReportingPartyForOrgs","");
    // Org short names are separated by commas, and StringTokenizer skips empty tokens, so "A,,B"
    // gives [A, B] and an empty property gives an empty list.
    StringTokenizer tok = new StringTokenizer(orgs, ",");
    reportingPartyForOrgs = new ArrayList();
    while (tok.hasMoreTokens()) {
      reportingPartyForOrgs.add(tok.nextToken());
    }
    String ecnValues = this.getStringProperty("TRML.ECN.VALUE.OVERRIDE.CPTY","");
      ecnValueMap = new HashMap();
      if(!"".equals(ecnValues)) {
        if(ecnValues.startsWith("\"") || ecnValues.startsWith("'")) {
          ecnValues = ecnValues.substring(1, ecnValues.length() - 1);
        }
        // Entries are separated by ';' and each must read key:value, e.g. "CP1:E1;CP2:E2" maps CP1
        // to E1 and CP2 to E2. A later duplicate key replaces an earlier one, and an entry with no
        // ':' throws when index 1 is read.
        String[] ECNCptyOverRideArr = ecnValues.split(";");
        for (int i = 0; i < ECNCptyOverRideArr.length;i++){
            String[] ECNValArr = ECNCptyOverRideArr[i].split(":");
            ecnValueMap.put(ECNValArr[0],ECNValArr[1]);
          }
      }

  }

  public String getOutboundBrokerName() {
    return getStringProperty("OUT.IDC.Broker.Name", "fxinside1");
  }

  public String getOutboundBrokerPort() {
    return getStringProperty("OUT.IDC.Broker.Port", "1414");
  } 

  public String getOutboundQueueManager() {
    return getStringProperty("OUT.IDC.Broker.QueueManager", "QM_fxinside1");
  }

  public String getOutboundQueueName() {
    return getStringProperty("OUT.IDC.Broker.QueueName", "Test.OutQueue");
  }
  
  public String getOutboundUserName() {
    return getStringProperty("OUT.IDC.Broker.User.Name", null);
  }  

  public String getOutboundUserPassword() {
    return getStringProperty("OUT.IDC.Broker.User.Password", null);
  }
  
  public String getOutboundSSLCipher() {
    return getStringProperty("OUT.IDC.Broker.SSL.CipherSuite", null);
  }
      
  public String getOutboundCertName() {
    return getStringProperty("OUT.IDC.Broker.Cert.Name", null);
  }
  
  public String getOutboundChannel() {
    return getStringProperty("OUT.IDC.Broker.Channel", "JAVA.CHANNEL");
  }
  
  public boolean isPrimeBrokerAsSTPOrg() {
    return pbAsSTPOrg;
  }
  
  public boolean isReportingPartyFilterEnabled() {
    return enableReportingPartyFilter;
  }
  
  public List<String> getOrgsForReportingParty() {
    return reportingPartyForOrgs;
  }

  public String getDefaultECNValue() {
    return ecnValue;
  }
  
  /**
   * Returns null for a counterparty that has no override.
   */
  public String getECNValue(String cpty) {
    return ecnValueMap.get(cpty);
  }

}
