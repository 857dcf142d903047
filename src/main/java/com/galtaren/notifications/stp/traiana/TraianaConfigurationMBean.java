/*
 * Management interface listing the read-only settings of the adaptor configuration: outbound
 * broker connection values, the prime broker and reporting-party flags, the org list, and the
 * default and per-counterparty ECN values.
 */
package com.galtaren.notifications.stp.traiana;

import com.galtaren.system.configuration.IdcMBean;

import java.util.List;

public interface TraianaConfigurationMBean extends IdcMBean {
  
  public String getOutboundBrokerName();
  
  public String getOutboundBrokerPort();
  
  public String getOutboundQueueManager();
  
  public String getOutboundQueueName();
  
  public String getOutboundUserName();
  
  public String getOutboundUserPassword();
    
  public String getOutboundSSLCipher();
    
  public String getOutboundCertName();

  public String getOutboundChannel();

  public boolean isPrimeBrokerAsSTPOrg();
  
  public boolean isReportingPartyFilterEnabled();
  
  public List<String> getOrgsForReportingParty();
  
  public String getDefaultECNValue();
  
  public String getECNValue(String cpty);

}
