/*
 * Starts a Swing desktop application that reads four semicolon-delimited tables from a zip archive
 * and shows them in tabbed visualization views. main builds the loading panel, menus, file chooser
 * and window, installs the listeners, then calls makeTabbedPane, whose background thread extracts,
 * reads and validates the tables and builds each view while reporting progress and errors. The tab
 * pane serves as an event hub: views and Menu fire named property changes on it, and its listener
 * mirrors each event to Menu, stores fisheye, date, direction and progress values in static
 * fields, and forwards the event to the selected tab or to every tab. A tab switch replays the
 * stored values to the newly selected view, and setMenu enables the controls that fit that view's
 * title. A _CHANGETABLE_ event clears the tabs and runs the whole load again.
 */
package pelvalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import prefuse.data.Table;
import prefuse.data.io.DelimitedTextTableReader;
import prefuse.util.ui.UILib;

/**
 * Everything is static: these fields are the state shared between main, the loader thread and the
 * listeners, with no instance ever created.
 */
public class Main {

	/**
	 * Size limit in bytes (1,000,000). The chooser hides larger zip files, and the load handler
	 * ignores them if they are picked anyway.
	 */
	static final int ZIPFILE_MAX_SIZE = 1000000;

	/**
	 * The same Vector instance is passed to the three chart views, so they all work on one list of
	 * selected trains.
	 */
	private static Vector selectedTrains = new Vector();
	/**
	 * Paths of the archives to load. The loader only ever reads element 0, and the same Vector is
	 * handed to Menu.
	 */
	private static Vector tablesZipFile = new Vector();

	private static String fileSep = System
			.getProperty("file.separator");
	/**
	 * Relative to the working directory. The archive is extracted here and the directory is
	 * deleted after the four tables are read.
	 */
	private static String tempDir = "_temp_tables";

	/**
	 * The bounds are epoch milliseconds. The loader overwrites them with the start and end of the
	 * current day, and later they change through _STARTDATE_ and _ENDDATE_ events.
	 */
	private static long startDate = 0;
	/**
	 * The old values are kept so that a tab switch can fire a real change:
	 * Component.firePropertyChange stays silent when the old and new values are equal.
	 */
	private static long oldstartDate = 0;
	private static long endDate = 10;
	private static long oldendDate = 10;
	/**
	 * Last fisheye and direction values received through events, replayed to whichever tab becomes
	 * selected.
	 */
	private static long fishEye = 0;
	private static long direction = 0;

	/**
	 * setMenu matches tabs by these titles, so renaming one changes which menu state its tab gets.
	 */
	private static String TEXTVIS = "Table";
	private static String BARCHARTVISREL = "Duration Bar Chart";
	private static String BARCHARTVISABS = "Time Line Chart";
	private static String LINEVIS = "Marey Diagram";
	private static String ERROR = "Error";
	private static String HELP = "Help";
	private static String LOADING = "Loading tables...";

	private static int HELP_WIDTH = 600;
	private static int HELP_HEIGHT = 800;

	/**
	 * Taken from the connectionID of the last row of the connections table.
	 */
	private static int numberConnections = 0;

	static JFrame frame = null;
	static TextVis textVis = null;
	static BarChartVisAbs barChartVisAbs = null;
	static BarChartVisRel barChartVisRel = null;
	static LineVis lineVis = null;
	static JTextPane errorPane = new JTextPane();
	static JScrollPane errorScrollPane = new JScrollPane();
	static JTextPane helpPane = new JTextPane();
	static Color helpPaneColour = new Color(204, 204, 204);
	static JScrollPane helpScrollPane = new JScrollPane();
	static JPanel jPanelLoading = new JPanel();
	static JProgressBar progressBar = new JProgressBar();
	static JLabel progressBarLabel = new JLabel();
	static JFrame helpFrame = new JFrame("Help");

	static JMenuBar menuBar;
	static JMenu fileMenu;
	static JMenu directionMenu;
	static JMenu sortMenu;
	static JMenu infoMenu;
	static JMenuItem loadItem;
	static JMenuItem exitItem;
	static JMenuItem aboutItem;
	static JMenuItem helpItem;
	static JCheckBoxMenuItem fromto;
	static JCheckBoxMenuItem tofrom;
	static JRadioButtonMenuItem sortUP;
	static JRadioButtonMenuItem sortDOWN;

	static Menu menu;
	/**
	 * Progress percent, shared by the loader thread and the _PUSHPROGRESS_ handler, which adds
	 * increments to it.
	 */
	static int progressCounter = 0;
	/**
	 * Collected error texts separated by "~", which are turned into HTML line breaks before being
	 * shown.
	 */
	static String errorMsg = "";

	/**
	 * Resets the tab pane to the loading panel and starts a thread that rebuilds all views. Called
	 * once from main, and again on every _CHANGETABLE_ event.
	 */
	private static void makeTabbedPane(final JTabbedPane tabPane,
			final Menu menu, final String tempDir) {

		UILib.setPlatformLookAndFeel();
		tabPane.remove(textVis);
		tabPane.remove(barChartVisAbs);
		tabPane.remove(barChartVisRel);
		tabPane.remove(lineVis);
		tabPane.remove(errorScrollPane);
		tabPane.remove(helpScrollPane);
		// Progress restarts at 0 because _PUSHPROGRESS_ increments during the run add to this
		// counter.
		progressBar.setValue(progressCounter = 0);
		progressBarLabel.setText("Loading...");
		tabPane.add(jPanelLoading, LOADING);
		errorMsg = "";

		Thread runner = new Thread() {

			// Shows a message in dark red under the progress bar for 2.5 seconds, then clears it.
			// Every message except the final summary is also appended to errorMsg for the Error
			// tab.
			private void reportError(String message) {
				progressBarLabel.setForeground(Color.RED.darker());
				progressBarLabel.setText(message);
				if (!message.equals("Error while loading!"))
					errorMsg += message + "~";

				try {
					// Sleeps on the loader thread, so each reported error delays the rest of the
					// load.
					Thread.sleep(2500);
				} catch (Exception ex) {
				}
				progressBarLabel.setText("");
				progressBarLabel.setForeground(new Color(8, 32, 128));
			}

			public void run() {
				int errors = 0;
				// The loop runs exactly once. Its only purpose is to let break jump straight to
				// the result handling after the loop.
				for (int i = 0; i < 1; i++) {

					// Sets the default range to today: first 00:00:00, then 23:59:59 of the same
					// date, in the local time zone.
					GregorianCalendar tempD = new GregorianCalendar();
					tempD
							.set(tempD.get(GregorianCalendar.YEAR), tempD
									.get(GregorianCalendar.MONTH),
									tempD.get(GregorianCalendar.DATE), 0, 0, 0);
					startDate = tempD.getTimeInMillis();
					tempD
							.set(tempD.get(GregorianCalendar.YEAR), tempD
									.get(GregorianCalendar.MONTH),
									tempD.get(GregorianCalendar.DATE), 23, 59,
									59);
					endDate = tempD.getTimeInMillis();

					progressBarLabel.setText("Loading zipfile");
					progressBar
							.setValue(progressCounter = 2);

					Table connectionsTable = null;
					Table stationsTable = null;
					Table trainsTable = null;
					Table datesTable = null;

					// A non-empty return counts as failure. Its text becomes the error message and
					// the remaining steps are skipped.
					errorMsg = Functions.extractTables(
							(String) tablesZipFile.get(0), tempDir);
					if (!errorMsg.equals("")) {
						errors++;
						break;
					}

					// Each file is read in its own try, so a single pass reports every missing or
					// unreadable table, not just the first.
					try {
						connectionsTable = new DelimitedTextTableReader(";")
								.readTable((tempDir + fileSep + "connections.csv"));
					} catch (Exception e) {
						reportError("Error reading \"connections.csv\"");
						errors++;
					}
					try {
						stationsTable = new DelimitedTextTableReader(";")
								.readTable((tempDir + fileSep + "stations.csv"));
					} catch (Exception e) {
						reportError("Error reading \"stations.csv\"");
						errors++;
					}
					try {
						trainsTable = new DelimitedTextTableReader(";")
								.readTable((tempDir + fileSep + "trains.csv"));
					} catch (Exception e) {
						reportError("Error reading \"trains.csv\"");
						errors++;
					}
					try {
						datesTable = new DelimitedTextTableReader(";")
								.readTable((tempDir + fileSep + "dates.csv"));
					} catch (Exception e) {
						reportError("Error reading \"dates.csv\"");
						errors++;
					}

					// Runs after all four read attempts whether or not they succeeded, so the
					// extracted files are removed before the error check.
					Functions.deleteDirectory(new File(tempDir));

					if (errors != 0)
						break;

					progressBar.setValue(progressCounter = 10);
					progressBarLabel.setText("Validating tables");
					// Reached only with all four tables read. A non-empty result means the tables
					// were rejected and is shown as the error text.
					errorMsg = Functions.validateTables(connectionsTable,
							stationsTable, trainsTable, datesTable);
					if (!errorMsg.equals("")) {
						errors++;
						break;
					}

					progressBar.setValue(progressCounter = 15);
					progressBarLabel.setText("Loading " + TEXTVIS);
					// Each view is built in its own try, so one failing view adds an error but the
					// others are still built and added as tabs.
					try {
						textVis = new TextVis(connectionsTable, stationsTable,
								trainsTable, datesTable);
						tabPane.add(TEXTVIS, textVis);
					} catch (Exception e) {
						reportError("Error while loading " + TEXTVIS);
						errors++;
					}

					progressBar.setValue(progressCounter = 20);
					progressBarLabel.setText("Loading " + BARCHARTVISABS);
					try {
						barChartVisAbs = new BarChartVisAbs(tabPane,
								selectedTrains, connectionsTable, stationsTable,
								trainsTable, datesTable);
						tabPane.add(BARCHARTVISABS, barChartVisAbs);
					} catch (Exception e) {
						reportError("Error while loading " + BARCHARTVISABS);
						errors++;
					}

					progressBar.setValue(progressCounter = 50);
					progressBarLabel.setText("Loading " + BARCHARTVISREL);
					try {
						barChartVisRel = new BarChartVisRel(tabPane,
								selectedTrains, connectionsTable, stationsTable,
								trainsTable, datesTable);
						tabPane.add(BARCHARTVISREL, barChartVisRel);
					} catch (Exception e) {
						reportError("Error while loading " + BARCHARTVISREL);
						errors++;
					}

					progressBar.setValue(progressCounter = 65);
					progressBarLabel.setText("Loading " + LINEVIS);
					try {
						lineVis = new LineVis(connectionsTable, stationsTable,
								trainsTable, datesTable, selectedTrains, tabPane);
						tabPane.add(LINEVIS, lineVis);
					} catch (Exception e) {
						reportError("Error while loading " + LINEVIS);
						errors++;
					}

					progressBar.setValue(progressCounter = 98);
					// Labels come from the stationName of the first and last rows. With X in row 0
					// and Y last, fromto and sortDOWN read "X - Y", while tofrom and sortUP read
					// "Y - X".
					fromto.setText(stationsTable.getString(0, "stationName")
							+ " - "
							+ stationsTable.getString(stationsTable
									.getRowCount() - 1, "stationName"));
					tofrom
							.setText(stationsTable.getString(stationsTable
									.getRowCount() - 1, "stationName")
									+ " - "
									+ stationsTable.getString(0,
											"stationName"));
					sortDOWN.setText(stationsTable.getString(0, "stationName")
							+ " - "
							+ stationsTable.getString(stationsTable
									.getRowCount() - 1, "stationName"));
					sortUP
							.setText(stationsTable.getString(stationsTable
									.getRowCount() - 1, "stationName")
									+ " - "
									+ stationsTable.getString(0,
											"stationName"));

					numberConnections = connectionsTable.getInt(connectionsTable
							.getRowCount() - 1, "connectionID");

					progressBarLabel.setText("Loading " + HELP);
					// On success, help is not a tab; it is placed in the separate help window
					// opened from Info > Help.
					loadHelpFile();
					if (helpPane != null) {
						helpFrame.add(helpScrollPane);
					}

					progressBar.setValue(progressCounter = 98);
					progressBarLabel.setText("Setting menubar");
					menu.setDates(datesTable);

					progressBar.setValue(progressCounter = 100);
				}

				// With any error counted, the views that did load stay as tabs, and an Error tab
				// and a Help tab are added after them.
				if (errors == 0) {
					progressBarLabel.setText("Loading complete.");
					try {
						// Short pause so "Loading complete." is visible before the loading panel
						// is removed.
						Thread.sleep(700);
					} catch (Exception ex) {
					}
					tabPane.remove(jPanelLoading);
					// Removing the loading tab changes the selection, so the menu state is
					// recomputed for the tab now shown.
					setMenu(tabPane, menu);
				} else {
					progressCounter = 100;
					reportError("Error while loading!");
					// Example: "A~B~" becomes "A<br>B<br>", and removing the trailing break leaves
					// "A<br>B".
					errorMsg = errorMsg.replaceAll("~", "<br>");
					if (errorMsg.endsWith("<br>"))
						errorMsg = errorMsg.substring(0,
								errorMsg.length() - "<br>".length());
					errorPane
							.setText("<table align=\"center\" style=\"font-family: arial;\"><tr><td align=\"center\"><h3>Errors while loading new visualizations:</td></h3></tr>"
									+ "<tr><td align=\"left\" style=\"color: red;\">"
									+ errorMsg
									+ "</td>"
									+ "</tr>"
									+ "</table>");
					errorScrollPane.setViewportView(errorPane);
					tabPane.add(ERROR, errorScrollPane);
					// Removed first so that a repeated failed load does not leave an old help tab
					// behind.
					tabPane.remove(helpScrollPane);
					loadHelpFile();
					if (helpPane != null)
						tabPane.add(HELP, helpScrollPane);
					tabPane.remove(jPanelLoading);
					setMenu(tabPane, menu);
				}
			}
		};
		runner.start();
	}

	/**
	 * Prefers help.htm in the working directory and falls back to a classpath resource of the same
	 * name. A missing resource yields a null stream, so reading throws and lands in the catch,
	 * which sets helpPane to null.
	 */
	private static void loadHelpFile() { // Exception ok
		try {

			File helpFile = new File("help.htm");
			InputStream fis = null;
			if (helpFile.exists())
				fis = new FileInputStream(helpFile.getName());
			else {
				ClassLoader c = Functions.class.getClassLoader();
				fis = c.getResourceAsStream(helpFile.getName());
			}

			// The bytes are decoded with the platform default charset.
			byte[] bytes = fis.readAllBytes();
			fis.close();
			helpPane.setText(new String(bytes));
			helpPane.setBackground(helpPaneColour);
		} catch (Exception e) {
			helpPane = null;
			System.err.println("Error reading \"help.htm\"");
		}
		// Runs on both paths, so after a failure the scroll pane shows no view.
		helpScrollPane.setViewportView(helpPane);
	}

	/**
	 * Sets which menu bar and Menu controls are enabled, based on the selected tab's title.
	 * Nothing changes while no tab is selected.
	 */
	private static void setMenu(JTabbedPane tabPane, Menu menu) {
		if (tabPane.getSelectedIndex() >= 0) {

			String tabTitle = tabPane
					.getTitleAt(tabPane.getSelectedIndex());
			// The table view uses the Menu controls except the time controls, the stations
			// checkbox and the fit-time button.
			if (tabTitle.equals(TEXTVIS)) {
				menuBar.setEnabled(true);
				menu.setAllEnabled(true);
				menu.setTimeControlsEnabled(false);
				menu.setComponentEnabled("STATIONSCHECKBOX", false);
				menu.setComponentEnabled("FITTIMEBUTTON", false);
				sortMenu.setEnabled(false);
			} else if (tabTitle.equals(BARCHARTVISREL)) {
				menuBar.setEnabled(true);
				menu.setAllEnabled(false);
				menu.setComponentEnabled("STATIONSCHECKBOX", true);
				sortMenu.setEnabled(false);
			} else if (tabTitle.equals(BARCHARTVISABS)) {
				menuBar.setEnabled(true);
				menu.setAllEnabled(true);
				sortMenu.setEnabled(false);
			} else if (tabTitle.equals(LINEVIS)) {
				menuBar.setEnabled(true);
				menu.setAllEnabled(true);
				sortMenu.setEnabled(true);
			} else if (tabTitle.equals(LOADING)) {
				menuBar.setEnabled(false);
				menu.setAllEnabled(false);
			} else if (tabTitle.equals(ERROR)) {
				menu.setAllEnabled(false);
				menuBar.setEnabled(false);
			} else {
				menuBar.setEnabled(false);
				menu.setAllEnabled(false);
			}
		}
	};

	/**
	 * Builds the UI on the calling thread and finishes by starting the first load of tables.zip.
	 */
	public static void main(String[] args) {

		UILib.setPlatformLookAndFeel();
		UIManager.put("ProgressBar.selectionBackground", Color.black);
		UIManager.put("ProgressBar.selectionForeground", Color.white);
		UIManager.put("ProgressBar.foreground", new Color(8, 32, 128));

		// Default archive, read as element 0 by the loader.
		tablesZipFile.add("tables.zip");

		helpPane.setContentType("text/html");
		errorPane.setContentType("text/html");
		helpPane.setEditable(false);
		errorPane.setEditable(false);
		helpPane.setSize(new Dimension(700, 400));
		errorPane.setSize(new Dimension(700, 400));
		// Taking the background from a fresh JLabel makes the pane match the look-and-feel panel
		// colour.
		errorPane.setBackground(new JLabel().getBackground());

		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		progressBar.setStringPainted(true);
		progressBar.setSize(new Dimension(300, 40));

		// The horizontal glue on both sides and the vertical glue above and below keep the label
		// and bar centred in the panel.
		jPanelLoading.setLayout(new BoxLayout(jPanelLoading, BoxLayout.X_AXIS));
		jPanelLoading.setPreferredSize(new Dimension(700, 400));
		jPanelLoading.setBackground(new JLabel().getBackground());

		jPanelLoading.add(Box.createHorizontalGlue());

		JPanel progressPanel = new JPanel();
		progressPanel
				.setLayout(new BoxLayout(progressPanel, BoxLayout.Y_AXIS));
		progressPanel.add(Box.createVerticalGlue());
		progressBarLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		progressBarLabel.setForeground(new Color(8, 32, 128));
		progressPanel.add(progressBarLabel);
		progressPanel.add(Box.createRigidArea(new Dimension(10, 10)));
		progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);
		progressPanel.add(progressBar);
		progressPanel.add(Box.createRigidArea(new Dimension(10, 30)));
		progressPanel.add(Box.createVerticalGlue());
		jPanelLoading.add(progressPanel);

		jPanelLoading.add(Box.createHorizontalGlue());

		frame = new JFrame("TrainVis");

		JPanel jPanelGlob = new JPanel();
		final JTabbedPane tabPane = new JTabbedPane();

		tabPane.setPreferredSize(new Dimension(700, 650));

		// Menu gets the tab pane and the shared path list. It is also placed above the tabs as a
		// component.
		menu = new Menu(tabPane, tablesZipFile);

		final JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory()
						|| f.getName().toLowerCase().endsWith(".zip");
			}

			public String getDescription() {
				return "Texte";
			}
		});

		// Starts in the working directory. Its filter lists folders and only those zip files
		// within ZIPFILE_MAX_SIZE.
		final JFileChooser jFileChooser = new JFileChooser(".");
		jFileChooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory()
						|| (f.getName().toLowerCase().endsWith(".zip") && f
								.length() <= ZIPFILE_MAX_SIZE);

			}

			public String getDescription() {
				return "Zip-Files";
			}
		});

		menuBar = new JMenuBar();
		menuBar.setEnabled(false);

		fileMenu = new JMenu("File");
		menuBar.add(fileMenu);
		loadItem = new JMenuItem("Load Zip");
		loadItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				int returnVal = jFileChooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					// Checked again because a file name typed into the dialog is not limited by
					// the filter.
					if (jFileChooser.getSelectedFile().length() > ZIPFILE_MAX_SIZE)
						return;
					menu.loadTables(jFileChooser.getSelectedFile().getPath());
				}
			}
		});
		fileMenu.add(loadItem);
		exitItem = new JMenuItem("Exit");
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				frame.dispose();
				System.exit(0);
			}
		});
		fileMenu.add(exitItem);

		directionMenu = new JMenu("Direction");
		menuBar.add(directionMenu);
		fromto = new JCheckBoxMenuItem("");
		tofrom = new JCheckBoxMenuItem("");
		fromto.setSelected(true);
		tofrom.setSelected(true);
		// Direction codes: 0 means both directions, 1 means only fromto and 2 means only tofrom.
		// Unticking the last ticked item ticks the other one again, so one direction always stays
		// selected.
		fromto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (fromto.isSelected() && tofrom.isSelected())
					menu.setDirection(0);
				if (fromto.isSelected() && !tofrom.isSelected())
					menu.setDirection(1);
				if (!fromto.isSelected() && tofrom.isSelected())
					menu.setDirection(2);
				if (!fromto.isSelected() && !tofrom.isSelected()) {
					tofrom.setSelected(true);
					menu.setDirection(2);
				}
			}
		});
		tofrom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (fromto.isSelected() && tofrom.isSelected())
					menu.setDirection(0);
				if (fromto.isSelected() && !tofrom.isSelected())
					menu.setDirection(1);
				if (!fromto.isSelected() && tofrom.isSelected())
					menu.setDirection(2);
				if (!fromto.isSelected() && !tofrom.isSelected()) {
					fromto.setSelected(true);
					menu.setDirection(1);
				}
			}
		});
		directionMenu.add(fromto);
		directionMenu.add(tofrom);

		sortMenu = new JMenu("Sort");
		sortMenu.setEnabled(false);
		menuBar.add(sortMenu);
		sortUP = new JRadioButtonMenuItem("");
		sortDOWN = new JRadioButtonMenuItem("");
		sortUP.setSelected(true);
		// The radio items are not in a ButtonGroup, so each handler clears the other itself.
		// sortUP sends sort 0 and sortDOWN sends sort 1.
		sortUP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sortDOWN.setSelected(false);
				menu.setSort(0);
			}
		});
		sortDOWN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sortUP.setSelected(false);
				menu.setSort(1);
			}
		});
		sortMenu.add(sortUP);
		sortMenu.add(sortDOWN);

		infoMenu = new JMenu("Info");
		menuBar.add(infoMenu);
		aboutItem = new JMenuItem("About");
		helpItem = new JMenuItem("Help");

		infoMenu.add(aboutItem);
		infoMenu.add(helpItem);

		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The about box is HTML text shown in a modal message dialog.
				JOptionPane
						.showMessageDialog(
								frame,
								"<HTML><b><font size=5>Train Visualization Tool</b></font><br><br>"
										+ "<font size = 4>Version 1.0<br><br></font>"
										+ "Authors: &nbsp;"
										+ "Anna Beispiel (anna@mail.example)<br>"
										+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Bernd Muster (bernd@mail.example)<br>"
										+ " &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Clara Probe (clara@mail.example)<br>"
										+ " </HTML>");
			}
		});

		// The help window is only hidden on close (HIDE_ON_CLOSE), so this reopens the same frame
		// with its loaded content.
		helpItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				helpFrame.setVisible(true);
			}
		});

		frame.setJMenuBar(menuBar);

		jPanelGlob.setLayout(new BorderLayout());
		jPanelGlob.add(menu, BorderLayout.NORTH);
		jPanelGlob.add(tabPane, BorderLayout.CENTER);

		frame.setContentPane(jPanelGlob);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);

		helpFrame.setSize(HELP_WIDTH, HELP_HEIGHT);
		helpFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		// On every selection change, updates the menu state and replays the stored fisheye, date
		// range and direction to the new tab, then asks it to repaint.
		tabPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				try {
					if (tabPane.getSelectedIndex() >= 0) {
						setMenu(tabPane, menu);
						// The old value -1 makes the event fire whenever fishEye is not -1. The
						// date events fire only when the stored old and new values differ.
						tabPane
								.getSelectedComponent()
								.firePropertyChange(
										"_FISHEYE_",
										-1L,
										fishEye);
						tabPane.getSelectedComponent().firePropertyChange(
								"_STARTDATE_", oldstartDate, startDate);
						tabPane.getSelectedComponent().firePropertyChange(
								"_ENDDATE_", oldendDate, endDate);
						tabPane.getSelectedComponent().firePropertyChange(
								"_SETDIRECTION_", -1L, direction);
						tabPane.getSelectedComponent().firePropertyChange(
								"_REPAINT_", -1L, 1L);
					}

				} catch (Exception exc) {
					System.err.println("Can't process stateChanged");
				}

			}
		});

		// Events fired on the tab pane by views or Menu are relayed here. Values are converted to
		// Long before being passed on.
		tabPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					// Events with a null name or value are dropped.
					if (evt.getPropertyName() != null && evt.getOldValue() != null && evt.getNewValue() != null) {

						// Menu sees every relayed event first, before any value is stored or
						// forwarded to the tabs.
						menu.firePropertyChange(evt.getPropertyName(),
								Functions.object2Long(evt.getOldValue()), Functions.object2Long(evt.getNewValue()));
						boolean onlySelectedComponent = false;
						// The new value must be an Integer. Any other type throws, and the catch
						// only logs it.
						if (evt.getPropertyName().equals("_PUSHPROGRESS_")) {
							progressCounter += (Integer) evt.getNewValue();
							progressBar.setValue(progressCounter);
							onlySelectedComponent = true;
						}
						if (evt.getPropertyName().equals("_FISHEYE_")) {
							fishEye = Functions.object2Long(evt.getNewValue());
							onlySelectedComponent = true;
						}
						if (evt.getPropertyName().equals("_SETDIRECTION_")) {
							// Cast as Integer and widened into the long field.
							direction = (Integer) evt.getNewValue();
							onlySelectedComponent = true;
						}
						if (evt.getPropertyName().equals("_STARTDATE_")) {
							startDate = Functions.object2Long(evt.getNewValue());
							oldstartDate = Functions.object2Long(evt.getOldValue());
							onlySelectedComponent = true;
						}
						if (evt.getPropertyName().equals("_ENDDATE_")) {
							endDate = Functions.object2Long(evt.getNewValue());
							oldendDate = Functions.object2Long(evt.getOldValue());
							onlySelectedComponent = true;
						}
						// Rebuilds all tabs. The event is also broadcast to the current tabs
						// because it does not set onlySelectedComponent.
						if (evt.getPropertyName().equals("_CHANGETABLE_")) {
							makeTabbedPane(tabPane, menu, tempDir);
						}

						// State-carrying events go only to the visible tab, since other tabs
						// receive them on selection. All other events go to every child component
						// of the tab pane.
						if (onlySelectedComponent) {
							tabPane.getSelectedComponent().firePropertyChange(
									evt.getPropertyName(),
									Functions.object2Long(evt.getOldValue()), Functions.object2Long(evt.getNewValue()));
						} else {
							Component[] components = tabPane.getComponents();
							for (int i = 0; i < components.length; i++)
								components[i].firePropertyChange(evt
										.getPropertyName(), Functions.object2Long(evt.getOldValue()), Functions.object2Long(evt
										.getNewValue()));
						}
					}
				} catch (Exception exc) {
					System.err.println("Can't process propertyChange");
				}
			}
		});

		// First load, using the default tables.zip path.
		makeTabbedPane(tabPane, menu, tempDir);

	}
}
