package com.galtaren.tradeticker.config;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Arrays;
import java.util.List;

/**
 * Trade ticker settings (TradeTicker.properties).
 */
public class TradeTickerConfig extends IdcMBeanC {

    /**
     * Which trades are ticked: all, customer trades (not covered), or market trades (with an external
     * provider or ECN).
     */
    public enum PublishTickType {
        ALL, CUSTOMER, MARKET
    }

    /**
     * Created eagerly; reads the settings named TradeTicker.
     */
    private static final TradeTickerConfig instance = new TradeTickerConfig();

    protected TradeTickerConfig() {
        super("TradeTicker");
    }

    public static TradeTickerConfig getInstance() {
        return instance;
    }

    public boolean isTickEventPublishingEnabled() {
        return getBooleanProperty("IDC.TradeTicker.Publish.Enabled", false);
    }

    public PublishTickType getPublishTickType() {
        // valueOf is case sensitive. Any text other than ALL, CUSTOMER or MARKET throws
        // IllegalArgumentException on every call.
        return PublishTickType.valueOf(getStringProperty("IDC.TradeTicker.Publish.TickType", "ALL").trim());
    }

    /**
     * Place of the currency pair (e.g. EUR/USD) in the configured comma separated list, -1 when absent.
     */
    public int getBufferKeyIndex(String ccyPair) {
        // Read again on every call. Only spaces around commas are dropped: "EUR/USD, USD/JPY"
        // gives 1 for USD/JPY, but a leading space stays on the first pair.
        List<String> pairs = Arrays.asList(getStringProperty("IDC.TradeTicker.CurrencyPairs", "").split("\\s*,\\s*"));
        return pairs.indexOf(ccyPair);
    }

    public String getHost() {
        return getStringProperty("IDC.TradeTicker.Publish.Host", "localhost");
    }

    public int getPort() {
        // A missing port gives 0; text that is not a number throws NumberFormatException.
        return Integer.parseInt(getStringProperty("IDC.TradeTicker.Publish.Port", "0").trim());
    }
}
