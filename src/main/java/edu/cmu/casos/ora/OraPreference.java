/*
 * Lists the application's user preferences, each with a storage key, a display name, a
 * description, a value type and an optional default value. Entries built with the four-argument
 * constructor get a null default. Each default is created once, when the enum class is first
 * loaded, and every caller then shares that same object. The getters return these fixed values,
 * and `toString` returns the display name so that an entry reads as readable text wherever it is
 * shown.
 */
package edu.cmu.casos.ora;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

/**
 * Preferences for controlling Ora.
 *
 */
public enum OraPreference implements IOraPreference {

	/**
	 * The value type is Boolean and the default is `Boolean.TRUE`, even though the description
	 * speaks of a workspace.
	 */
	RESTORE_WORKSPACE("restoreWorkspace", "Restore workspace", "The workspace to automatically load when ORA is restarted.", Boolean.class, Boolean.TRUE), 
	RESTORE_SPECIFIED_FILES("restoreFiles", "Prefered files", "Restore the specified list of files when ORA is restarted.", String.class, null),
	RESTORE_DOCKING_WINDOW_LAYOUT("restoreDockingWindowLayout", "Restore docking window layout", "Restore docking window layout", Boolean.class, Boolean.FALSE),
	/**
	 * Integer threshold with a default of 500. The description says only headers load once at
	 * least this many meta-networks are being loaded.
	 */
	PARTIAL_LOAD_MINIMUM("partialLoadMinimum", "Partial load minimum", "Only load headers when loading at least this many meta-networks:", Integer.class, Integer.valueOf(500)), 
	/** whether to enable the display of tooltips */
	ENABLE_TOOL_TIPS("enableToolTips", "Enable tooltips", "Enable the use of tooltips throughout ORA.", Boolean.class, Boolean.TRUE),
	/**
	 * Both screen-resolution entries use the four-argument constructor, so they have no default
	 * and `getDefaultValue` returns null.
	 */
	SCREEN_RESOLUTION_WIDTH("screenResolutionWidth", "Screen Resolution width", "User's screen resolution", Integer.class), 
	SCREEN_RESOLUTION_HEIGHT("screenResolutionHeight", "Screen Resolution Height", "User's screen resolution", Integer.class), 
	/**
	 * `UIManager` is called only once, when the enum loads, so the default is the system
	 * look-and-feel class of the JVM running at that moment.
	 */
	LOOK_AND_FEEL("lookAndFeel", "Look and Feel Classname", "Look and Feel of the application.", String.class, UIManager.getSystemLookAndFeelClassName()),
	/**
	 * The default is a fixed `Color` with RGB components 218, 226 and 236.
	 */
	APPLICATION_BACKGROUND_COLOR("backgroundColor", "Application background color:", "The background color of the application.", Color.class, new Color(218, 226, 236)),
	LARGE_TOOLBAR_ICONS("largeToolbarIcons", "Large toolbar icons", "Use large toolbar icons in the main interface.", Boolean.class, Boolean.FALSE),
	/**
	 * Stores a whole `Font` with an explicit null default. The name, size and style entries below
	 * are separate keys and have null defaults too.
	 */
	APPLICATION_FONT("oraFont", "Application font:", "The font for the application.", Font.class, null),   
	FONT_NAME("oraFontName", "Font name", "Font name used in the main user interface", String.class),
	FONT_SIZE("oraFontSize", "Font size", "Font size used in the main interface", Integer.class),
	FONT_STYLE("oraFontStyle", "Font style", "Font style used in the main interface", Integer.class),
	/**
	 * Header and footer texts default to the empty string rather than null, so a caller always
	 * gets a String back.
	 */
	REPORTS_HEADER_TEXT("reportHeaderText", "Report header text",  "Text to appear in the header of each report.", String.class, ""),
	REPORTS_FOOTER_TEXT("reportFooterText", "Report footer text", "Text to appear in the footer of each report.", String.class, ""),
	REPORTS_DECIMAL_PRECISION("reportDecimalPrecision", "Report decimal precision", "The number of decimal places to display in floating point numbers.", Integer.class, Integer.valueOf(3)),
	/**
	 * The description begins with `<html>`, so Swing components that display it will render it as
	 * HTML. The default value is the string "Fixed".
	 */
	REPORTS_DECIMAL_FORMAT("reportDecimalFormat", "Report decimal format", "<html>Choose how to display floating point numbers:<br><ul><li>Fixed format " +
			"(e.g. 41.6240)<li>Scientific format (e.g. 4.16240e+001) notation.", String.class, "Fixed"), 
	REPORTS_ENABLE_JAVASCRIPT_CHARTS("reportEnableJavaScriptCharts", "Enable JavaScript charts", "Whether or not to use JavaScript charts (animated) in HTML report output.", Boolean.class, Boolean.TRUE),
	DYNETML_LOAD_SOURCES("dynetmlLoadSources", "Load DyNetML sources", "Load node and link source information from DyNetML files.", Boolean.class, Boolean.TRUE),
	DYNETML_LOAD_PROPERTIES("dynetmlLoadProperties", "Load DyNetML properties", "Load meta-network, network, node, and link properties from DyNetML files.", Boolean.class, Boolean.TRUE),
	DYNETML_LOAD_NETWORKS("dynetmlLoadNetworks", "Load DyNetML networks", "Load networks from DyNetML files.", Boolean.class, Boolean.TRUE),
	/**
	 * Has an empty description and an empty-string default.
	 */
	DATASET_TOOL_BAR("datasetToolbar", "Dataset ToolBar Commands", "", String.class, ""),
	MEASURES_ONLY_FAST("measuresOnlyFast", "Use only fast measures", "Use only fast measures in charts and reports.", Boolean.class, Boolean.FALSE),
	/**
	 * Stored separately from `MEASURES_ONLY_FAST`. Each of the two booleans can be set on its own.
	 */
	MEASURES_NO_SLOW("measuresNoSlow", "Do not use slow measures", "Do not use any slow measures in charts and reports.", Boolean.class, Boolean.FALSE),
	MEASURES_PERCENTAGE_SCALE("measuresPercentageScale", "Scale measures by percentage (like UCINET)", "Scale measure values by percentage rather than fraction.", Boolean.class, Boolean.FALSE);
	

	/**
	 * The identifier returned by `getKey`. Unlike `name`, it is not meant for display.
	 */
	private final String key;
	private final String name, description;
	private final Class<?> type;
	/**
	 * Null for every entry created through the four-argument constructor.
	 */
	private final Object defaultValue;

	/**
	 * Forwards to the full constructor with a null default value.
	 */
	private OraPreference(String key, String name, String description, Class<?> type) {
		this(key, name, description, type, null);
	}	
	private OraPreference(String key, String name, String description, Class<?> type, Object defaultValue) {
		this.key = key;
		this.name = name;
		this.description = description;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() {
		return key;
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public Class<?> getType() {
		return type;
	}
	
	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}
	
	@Override
	public String toString() {
		// Returns the display name rather than the constant name. For example, `RESTORE_WORKSPACE`
		// prints as "Restore workspace".
		return this.getName();
	}
}
