package eu.prideno.wwwsrv;

/**
 * The phrases of one language by symbol.
 */
public abstract class BaseTranslator {

    private final String symbol;
    private final String name;

    /**
     * @param symbol The language symbol, e.g. "en".
     * @param name The language name, e.g. "English".
     */
    protected BaseTranslator(String symbol, String name) {
        this.symbol = symbol;
        this.name = name;
    }

    /**
     * @return The language symbol.
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * @return The language name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param symbol The phrase symbol.
     * @return The phrase in this language or <em>null</em> if not defined.
     */
    public abstract String translate(String symbol);

    /**
     * Define or replace a phrase.
     *
     * @param symbol The phrase symbol.
     * @param value The phrase in this language.
     */
    protected abstract void define(String symbol, String value);
}
