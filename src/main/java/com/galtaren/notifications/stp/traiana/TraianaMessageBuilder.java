/*
 * Turns a single-leg trade, seen through one counterparty trade view and one downloading
 * organization, into a map of named string fields whose keys match the placeholders in the
 * notifier's XML template. buildMessage resolves taker and maker relative to the downloading org
 * and may swap them by their STP download perspective. It then derives direction, party codes,
 * reporting party, ECN, dates, amount and rates through the private helpers. All settings come
 * from one static configuration object taken from the factory when the class loads. Any exception
 * while building is logged and yields null.
 */
package com.galtaren.notifications.stp.traiana;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.is.spaces.fx.persistence.DealingModelTradeHelper;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.math.MathUtil;
import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.Trade;
import com.galtaren.model.dealing.TradeLeg;
import com.galtaren.notifications.stp.STPFactory;
import com.galtaren.notifications.stp.STPMessageBuilder;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TraianaMessageBuilder implements STPMessageBuilder {

  private static Log logger = LogFactory.getLog(TraianaMessageBuilder.class);

  public static final int DEFAULT_STP_DOWNLOAD_PERSPECTIVE = 0;

  /**
   * These letters are compared with the first letter of the counterparty type name in
   * getPrimeBrokerCounterparty: 'S' is grouped with type A and 'M' with type B.
   */
  public final static char CPTY_TRADE_OWNING_CPTY_REF_SALES_DEALER = 'S';
  public final static char CPTY_TRADE_OWNING_CPTY_REF_MAKER_SALES_DEALER = 'M';
   
  private static final String DEFAULT_DOWNLOAD = "Default";
    
  private static TraianaConfigurationMBean config = STPFactory.getInstance().getTraianaConfiguration();;
  
  /**
   * Construct a new TraianaMessageBuilder object.
   */
  public TraianaMessageBuilder() {
  }

  @Override
  public Object buildMessage(SingleLegTrade trd, CounterpartyTrade cptyTrd, Organization downloadingToOrg) {
    try {
      // The settlement code of this counterparty becomes the prime broker value unless the
      // configuration uses the downloading org instead.
      Counterparty primeBrokerCpty = getPrimeBrokerCounterparty(trd, cptyTrd);

      Counterparty cptyA = trd.getLegalEntity();
      Counterparty cptyB = trd.getTradingParty().getLegalEntity();
      logger.info("CounterpartyTrade Details CptyA " + cptyA + ", cptyB " + cptyB + ", primeBrokerCpty " + primeBrokerCpty + ", downloading to " + downloadingToOrg);
      
      // Each legal entity is mapped to its trading party as seen by the downloading org, and the
      // legal entity itself is kept when no trading party is returned.
      Counterparty taker = CounterpartyUtilC.getTradingParty(cptyA,downloadingToOrg);
      if(taker == null) {
        taker = cptyA;
      }
      Counterparty maker = CounterpartyUtilC.getTradingParty(cptyB,downloadingToOrg);
      if(maker == null) {
        maker = cptyB;
      }
      if(logger.isDebugEnabled()) {
        logger.debug("Taker " + taker + " Maker " + maker);
      }
      boolean flipFlag = false;
      // A taker perspective of 1 or a maker perspective of 2 swaps the roles. The lookups are
      // redone with cptyA and cptyB exchanged, and flipFlag records the swap for the direction and
      // user choice below.
      if(taker.getSTPDownloadPerspective() == 1 || maker.getSTPDownloadPerspective()==2){
        taker = CounterpartyUtilC.getTradingParty(cptyB,downloadingToOrg);
        if(taker == null) {
          taker = cptyB;
        }
        maker = CounterpartyUtilC.getTradingParty(cptyA,downloadingToOrg);
        if(maker == null) {
          maker = cptyA;
        }
        flipFlag = true;
      } 

      boolean buyingBaseCcy = trd.getTradeLeg().isBuyingBaseCurrency();
      boolean isDealtCurrency1 = trd.getDealtCurrency().equals(trd.getBaseCurrency());
      String buyOrSell = "";
      if(logger.isDebugEnabled()){
        logger.debug("BuyingBaseCurrency " + buyingBaseCcy + ", isDealtCurrency1 " + isDealtCurrency1 + ", flipflag " + flipFlag);
      }
      // Direction is SELL when the dealt currency is the one being bought (buying base with base
      // dealt, or selling base with term dealt) and BUY otherwise, inverted after a swap. For
      // example, buying EUR in EUR/USD dealt in EUR gives SELL, or BUY once flipped.
      if((buyingBaseCcy && isDealtCurrency1) || (!buyingBaseCcy && !isDealtCurrency1)){
        buyOrSell = flipFlag?"BUY":"SELL";
      } else{
        buyOrSell = flipFlag?"SELL":"BUY";
      } 
    
      char owningCptyRef = cptyTrd.getCounterpartyType().name().charAt(0);   
      String primeBroker = IdcUtilC.getExternalSystemValue(primeBrokerCpty,"SettlementCode");      
      if (config.isPrimeBrokerAsSTPOrg()) {
        primeBroker = downloadingToOrg.getShortName();
      }
      String reportingParty = "";
      // With the filter on, only orgs listed in the configuration get a reporting party; all
      // others send an empty string.
      if(!config.isReportingPartyFilterEnabled() || config.getOrgsForReportingParty().contains(downloadingToOrg.getShortName())){
        reportingParty=getReportingParty(trd,cptyTrd);
      }
      String dealType = trd.getClassification();           
      String buySellFlip = flipFlag+""; 
      String tid = trd.get_id();

      boolean flipUser = ((owningCptyRef+"").equals("A") && buySellFlip.equals("true") );
      boolean isDisplayOrder =  false;
      // Defaults to the short name of the order's user; only FXSpot trades recompute it below.
      String blockTradeNotes = ((SingleLegOrder)trd.getOrderRequestRef().getObject()).getUser().getShortName();
      String state = null;
      if(dealType.equals("FXSpot")) {
        String makerUser = trd.getMakerUser().getShortName();
        String takerUser = ((SingleLegOrder)trd.getOrderRequestRef().getObject()).getUser().getShortName();                
        // With isDisplayOrder false, the notes carry the maker user when flipUser is set, and the
        // order's user otherwise.
        blockTradeNotes = (flipUser ? (isDisplayOrder ? takerUser : makerUser) : (isDisplayOrder ? makerUser : takerUser));
        state = trd.getState().getName().name();
      }
      String tradeEventType = "REGULAR";
      String tradeRefValue = "";
      String tradeReporterTicketNum = tid + downloadingToOrg.getShortName() +"_PB";
      String typeOfDownload = DEFAULT_DOWNLOAD;
      // Party codes are the settlement codes of the possibly swapped maker and taker, suffixed
      // below with _EB and _CUST; the prime broker value gets _PB.
      String cptyBval = IdcUtilC.getExternalSystemValue(maker,"SettlementCode");
      String cptyAval = IdcUtilC.getExternalSystemValue(taker,"SettlementCode");
      cptyBval = cptyBval + "_EB";
      // When the maker is a trading party whose legal entity lives in the downloading org's
      // namespace, that legal entity's settlement code replaces the maker's own, still suffixed
      // _EB.
      if(maker instanceof TradingParty){
        TradingParty pbTradingParty=(TradingParty)maker;
        if(downloadingToOrg.getNamespace().getShortName().equals(pbTradingParty.getLegalEntity().getNamespace().getShortName())) {
          cptyBval =  IdcUtilC.getExternalSystemValue(pbTradingParty.getLegalEntity(),"SettlementCode");
          cptyBval = cptyBval + "_EB";
        }
      }
      if(cptyTrd.getView() == CounterpartyTrade.View.TAKER) {
        tradeReporterTicketNum =  tid + downloadingToOrg.getShortName() +"_PB";
      }
      String clientAggressor = "None";
      cptyAval = cptyAval + "_CUST";
      primeBroker = primeBroker + "_PB";
      // Uses the original cptyA and cptyB, not the possibly swapped taker and maker.
      String ecn = getECN(cptyA, cptyB);
      FXRateBasis rateBasis = trd.getOrderRequest().getFxRateBasis();
      TradeLeg trdLeg = trd.getTradeLegs().get(0);
      // Keys must match the {name} placeholders in the notifier's template, where a key left out
      // is rendered as the text null.
      Map dataMap = new HashMap();
      dataMap.put("requestId","");
      dataMap.put("tradeEventProduct","FX");
      dataMap.put("tradeEventType","REGULAR");      
      dataMap.put("tradeRef",tradeRefValue);
      dataMap.put("blockTradeNotes",blockTradeNotes);
      dataMap.put("ticketNum",tradeReporterTicketNum);
      dataMap.put("tradeRepValue",cptyBval);
      dataMap.put("reportingParty",reportingParty);
      dataMap.put("region",""); 
      dataMap.put("counterpartyValue",cptyAval);
      dataMap.put("primeBrokerValue",primeBroker);
      dataMap.put("ecnValue",ecn);
      dataMap.put("tradeDate",getTradeDate(trd));
      dataMap.put("fxProduct","SPOT");
      dataMap.put("tradeAmtNear",getAmount(trdLeg,trd.getDealtCurrency()));
      dataMap.put("tradedCcy",trd.getDealtCurrency().getName());
      // counterCcy is whichever of base and term is not the dealt currency, compared by name.
      dataMap.put("counterCcy",(trd.getDealtCurrency().getName().equals(trd.getBaseCurrency().getName())? trd.getTermCurrency().getName(): trd.getBaseCurrency().getName()));
      dataMap.put("direction",buyOrSell);
      dataMap.put("quoteTerms",trd.getBaseCurrency().getShortName()+"-"+ trd.getTermCurrency().getShortName());
      dataMap.put("nearRate",format(trdLeg.getSpotRate(), rateBasis));
      dataMap.put("fwdPoints",format(trdLeg.getForwardPoints(), rateBasis));
      dataMap.put("spotRate",format(trdLeg.getSpotRate(), rateBasis));
      dataMap.put("allInRate",format(trdLeg.getSpotRate(), rateBasis));
      dataMap.put("valueDateNear",getValueDate(trdLeg));
      return dataMap;
    } catch (Exception e) {
      logger.error("buildMessage : Exception in building the Traiana message for trade " + trd.get_id(), e);
      return null;
    }
  }

  /**
   * Chooses by the first letter of the owning counterparty type. A or S takes the taker prime
   * broker trading party, else the trade's legal entity. B or M takes the maker prime broker, else
   * the maker's legal entity. C and D take the legal entity of the taker or maker prime broker
   * respectively, and any other letter leaves null.
   */
  private Counterparty getPrimeBrokerCounterparty(SingleLegTrade trd, CounterpartyTrade cptyTrd) {
    Counterparty primeBrokerCpty = null;
    char owningCptyRef = cptyTrd.getCounterpartyType().name().charAt(0); 
    if ((owningCptyRef == CounterpartyTrade.CounterpartyType.A.name().charAt(0)) || (owningCptyRef == CPTY_TRADE_OWNING_CPTY_REF_SALES_DEALER)) {
      primeBrokerCpty = (trd.getTakerPrimeBrokerTradingParty() == null) ? trd.getLegalEntity() : trd.getTakerPrimeBrokerTradingParty();
    } else 
      if ((owningCptyRef == CounterpartyTrade.CounterpartyType.B.name().charAt(0)) || (owningCptyRef == CPTY_TRADE_OWNING_CPTY_REF_MAKER_SALES_DEALER)) {
      primeBrokerCpty = (trd.getMakerPrimeBrokerTradingParty() == null) ? trd.getTradingParty().getLegalEntity() : trd.getMakerPrimeBrokerTradingParty();
    } else 
      if (owningCptyRef == CounterpartyTrade.CounterpartyType.C.name().charAt(0)) {
      primeBrokerCpty = (trd.getTakerPrimeBrokerTradingParty().getLegalEntity());
    }
    if (owningCptyRef == CounterpartyTrade.CounterpartyType.D.name().charAt(0)) {
      primeBrokerCpty = (trd.getMakerPrimeBrokerTradingParty().getLegalEntity());
    }

    return primeBrokerCpty;
  }

  /**
   * Builds "takerRef-makerRef"; a missing part appears as the text "null", and any exception is
   * logged and yields no reporting party (an empty string).
   */
  private String getReportingParty(SingleLegTrade trd, CounterpartyTrade cptyTrd) {
    try {
      String makerRefId = null;
      String takerRefId = null;
      // The match event separates three workflows: neither prime-broker flag is set, cover is
      // enabled, or the trade is prime-broker initiated without cover.
      boolean isFIPBLPWorkflow = trd.getMatchEvent().isPrimeBrokerCoverEnabled()||trd.getMatchEvent().isPrimeBrokerInitiated();
      if (!isFIPBLPWorkflow) {
        takerRefId = trd.getTakerRefId();
        // A type D view uses the order request id as the taker part.
        if (cptyTrd.getCounterpartyType() == CounterpartyTrade.CounterpartyType.D) {
          takerRefId = trd.getOrderRequest().get_id();
        }
        makerRefId = trd.getMakerRefId();
        logger.info("FI-LP Workflow " + takerRefId + "-" + makerRefId);
        return takerRefId + "-" + makerRefId;
      }
      
      if (trd.getMatchEvent().isPrimeBrokerCoverEnabled()) {
        //Ignore Customer Netted Trade from Reporting Party ID logic
        if(trd.getOrderRequest().isNettingEnabled()) {
            return "";
        }
        
        // The order request id is the taker part unless the view's namespace matches that of the
        // trade's legal entity; there the trade's own taker ref is preferred when present.
        takerRefId = trd.getOrderRequest().get_id();
        if (cptyTrd.getNamespace().getShortName().equals(trd.getLegalEntity().getNamespace().getShortName())) { 
          //PBLP-PB Customer Side
          takerRefId = (trd.getTakerRefId() == null) ? trd.getOrderRequest().get_id(): trd.getTakerRefId(); 
        }
        
        makerRefId = trd.getMakerRefId();
        logger.info("FI-PB-LP Customer Workflow " + takerRefId + "-" + makerRefId);
        return takerRefId + "-" + makerRefId;
        
      } else {
        // The covered trade is loaded from the trade cache and given its transient fields before
        // its order id and maker ref are read; if the lookup fails, both parts stay null.
        SingleLegTrade coveredTrade = DealingModelTradeHelper.getCachedTrade(PersistenceServiceFactory.getTradingMetaspaceName(), "TRADE", trd.getCoveredTrade().getTradeRef());
        if(coveredTrade == null) {
          logger.error("getReportingParty : CoveredTrade Query Failed. TradeId="+trd.getCoveredTrade().getTradeRef().getUid());
        } else {
          DealingModelTradeHelper.updateWithTransients(coveredTrade);
          takerRefId = coveredTrade.getOrderRequest().get_id();
          makerRefId = coveredTrade.getMakerRefId();
        }       
        //Fall back to this trade's id when the covered trade gives no maker ref
        if (makerRefId == null) {
          makerRefId = trd.get_id();
        }
        logger.info("FI-PB-LP Cover Workflow "+takerRefId + "-" + makerRefId);
        return takerRefId + "-" + makerRefId;
      }
    } catch (Exception ex) {
      logger.error("getReportingParty : Exception for trade " + trd.get_id(), ex);
      return "";
    }
  }

  /**
   * A non-empty override for cptyB wins over one for cptyA, and the configured default is used
   * when neither has one, e.g. only cptyA mapped to X gives X.
   */
  private String getECN(Counterparty cptyA, Counterparty cptyB) {
    String ecn ="";
    String tempECN = config.getECNValue(cptyA.getShortName());
    if(tempECN != null && !"".equals(tempECN)){
      ecn = tempECN;
    }
    tempECN = config.getECNValue(cptyB.getShortName());
    if(tempECN != null && !"".equals(tempECN)){
      ecn = tempECN;
    }
    if(ecn==null || "".equals(ecn)){
      ecn = config.getDefaultECNValue();
    }
    return ecn;
  }
  
  /**
   * Rounds the dealt amount by the currency, then prints between two and six decimals, e.g.
   * 1000000 gives 1000000.00.
   */
  private String getAmount(TradeLeg leg, Currency ccy){
    DecimalFormat df = new DecimalFormat("0.00####");
    return df.format(ccy.round(leg.getDealtAmount()));
  }
  
  /**
   * Treats the trade date as epoch milliseconds and prints it as yyyy-MM-dd in the JVM's default
   * time zone; getValueDate does the same for the leg's value date.
   */
  private String getTradeDate(Trade trd) {
    long trdDt = trd.getTradeDate();
    Date date = new Date(trdDt);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    return formatter.format(date);
  }

  private String getValueDate(TradeLeg trdLeg) {
    long valDate = trdLeg.getValueDate();
    Date date = new Date(valDate);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    return formatter.format(date);    
  }

  private String format(double rate,FXRateBasis rb){
      //Round to forward precision, then show at least spot precision digits
        double r = MathUtil.round( rate,rb.getForwardRatePrecision(), rb.getRoundingType());
        DecimalFormat df = new DecimalFormat("0.0000####");
        // Fraction digits run from spot precision up to forward precision; e.g. with spot 4 and
        // forward 6, 1.2 prints as 1.2000 and 1.23456 as 1.23456.
        df.setMaximumFractionDigits(rb.getForwardRatePrecision());
        df.setMinimumFractionDigits(rb.getSpotPrecision());
        return df.format(r);
  }
}
