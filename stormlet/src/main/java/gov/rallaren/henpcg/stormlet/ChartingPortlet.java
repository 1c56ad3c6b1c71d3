package gov.rallaren.henpcg.stormlet;

import gov.rallaren.henpcg.taglibs.jmxext.JmxExt;
import gov.rallaren.henpcg.taglibs.jmxext.JmxExtException;
import gov.rallaren.henpcg.taglibs.jmxext.ResolvedMBeans;

import java.awt.Color;
import java.awt.GradientPaint;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.servlet.ChartDeleter;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Utility class to create charts for use by other Portlets, and
 * servlets.
 */
public class ChartingPortlet extends GenericPortlet {

  private static final String TEMP_FILE_PREFIX = "jfreechart-";

  private static final String EDIT_JSP = "/ChartEdit.jsp";

  private static final String SAVE_BUTTON = "btnSave";
  private static final String CANCEL_BUTTON = "btnCancel";
  private static final String BEAN_NAME = "beanName";
  private static final String ATTRIBUTE_NAME = "attrName";
  private static final String TITLE_NAME = "title";
  private static final String CHART_TYPE = "chartType";

  /**
   * Get the Edit JSP file and include it using the provide request and response
   *
   * @param request the request to use with the JSP
   * @param response the response to use with the JSP
   *
   * @throw PortletException
   * @throw IOException
   */
  public void doEdit(RenderRequest request, RenderResponse response)
    throws PortletException, IOException {
    PortletContext context = getPortletContext();
    PortletRequestDispatcher dispatcher =
      context.getRequestDispatcher(EDIT_JSP);
    dispatcher.include(request, response);
  }

  /**
   * Render a chart for the MBean attribute with report the current
   * parameter settings
   *
   * @param request the current render request
   * @param response the response being generated
   *
   * @throw PortletException
   * @throw IOException
   */
  public void doView(RenderRequest request, RenderResponse response)
    throws PortletException, IOException {
    response.setContentType("text/html");
    PrintWriter writer = response.getWriter();
    PortletPreferences prefs = request.getPreferences();

    String beanName = prefs.getValue(BEAN_NAME, null);
    if (null == beanName) {
      createEmptyChart(request, response);
      return;
    }
    PortletSession session = request.getPortletSession();
    String attributeName = prefs.getValue(ATTRIBUTE_NAME, null);
    
    Object attObj;
    try {
      // get the attribute value
      ResolvedMBeans beans = JmxExt.getMBeans(beanName);
      if (0 == beans.size()) {
        throw new PortletException("No MBean found matching \"" 
                                   + beanName + '"');
      } else if (1 != beans.size()) {
        throw new PortletException("More than one MBean found matching \""
                                   + beanName + '"');
      }
      ObjectName name = (ObjectName) beans.getMBeans().iterator().next();
      MBeanServerConnection server = beans.getServer(name);
      attObj = server.getAttribute(name, attributeName);
    } catch (JmxExtException e) {
      throw new PortletException(e);
    } catch (ReflectionException e) {
      throw new PortletException(e);
    } catch (InstanceNotFoundException e) {
      throw new PortletException(e);
    } catch (MBeanException e) {
      throw new PortletException(e);
    } catch (AttributeNotFoundException e) {
      throw new PortletException(e);
    } 

    // create our dataset 
    CategoryDataset dataset;
    if (attObj instanceof int[]) {
      dataset = createDataset((int[]) attObj);
    } else if (attObj instanceof float[]) {
      dataset = createDataset((float[]) attObj);
    } else {
      dataset = null;
    }
    // create our chart for our dataset
    JFreeChart chart = createChart(dataset, attributeName);
    String filename = saveChartAsJPEG(chart, 288, 222, null, session);

    String bannerTitle = prefs.getValue(TITLE_NAME, null);
    if (null == bannerTitle) { bannerTitle = beanName + ':' + attributeName; }
      
    // display our chart
    writer.write("<h3>" + escapeHtml(bannerTitle) + "</h3><br />");
    String chartServlet = "/web-utilities/DisplayChart";
    writer.write("<img src='" +  chartServlet + "?filename=" + 
		 filename + "' alt='Chart' />");
  }

  /**
   * Escape the characters that have a special meaning in HTML.
   *
   * @param text the text to escape
   *
   * @return the escaped text
   */
  private static String escapeHtml(String text) {
    StringBuffer buffer = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        case '&': buffer.append("&amp;"); break;
        case '"': buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;"); break;
        default: buffer.append(c);
      }
    }
    return buffer.toString();
  }

  /**
   * hook that gets invoked to process the user decision in Edit mode
   *
   * @param actionRequest the action request for the call
   * @param actionResponse the action response for the call
   */
  public void processAction(ActionRequest actionRequest,
                            ActionResponse actionResponse)
      throws PortletException, IOException {
    if (null != actionRequest.getParameter(CANCEL_BUTTON)) {
      return;
    }
    PortletPreferences prefs = actionRequest.getPreferences();

    Enumeration paramNames = actionRequest.getParameterNames();
    while (paramNames.hasMoreElements()) {
      String name = (String) paramNames.nextElement();
      String value = actionRequest.getParameter(name);
      prefs.setValue(name, value);
      System.out.println("Setting " + name + "  with value: " + value);
    }
    prefs.store();
  }

  
  /**
   * Create a chart given the dataset and the chart title
   *
   * @param dataset a CategoryDataset to use with the chart
   * @param title a String with title given to the chart
   *
   * @return the createdChart
   */
  private static JFreeChart createChart(CategoryDataset dataset, 
                                        String title) {

    JFreeChart chart = ChartFactory.createBarChart(title, "bin", "Number",
                                                   dataset, 
                                                   PlotOrientation.VERTICAL,
                                                   true,true,false);
    // set the background color for the chart...
      chart.setBackgroundPaint(Color.white);

      // get a reference to the plot for further customisation...
      CategoryPlot plot = chart.getCategoryPlot();
      plot.setBackgroundPaint(Color.lightGray);
      plot.setDomainGridlinePaint(Color.white);
      plot.setDomainGridlinesVisible(true);
      plot.setRangeGridlinePaint(Color.white);

      // set the range axis to display integers only...
      final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
      rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
      // disable bar outlines...
      BarRenderer renderer = (BarRenderer) plot.getRenderer();
      renderer.setDrawBarOutline(false);

      // set up gradient paints for series...
      GradientPaint gp0 = new GradientPaint(
          0.0f, 0.0f, Color.blue,
          0.0f, 0.0f, new Color(0, 0, 64)
      );
      GradientPaint gp1 = new GradientPaint(
          0.0f, 0.0f, Color.green,
          0.0f, 0.0f, new Color(0, 64, 0)
      );
      GradientPaint gp2 = new GradientPaint(
          0.0f, 0.0f, Color.red,
          0.0f, 0.0f, new Color(64, 0, 0)
      );
      renderer.setSeriesPaint(0, gp0);
      renderer.setSeriesPaint(1, gp1);
      renderer.setSeriesPaint(2, gp2);

      CategoryAxis domainAxis = plot.getDomainAxis();

      domainAxis.setCategoryLabelPositions(
          CategoryLabelPositions.createUpRotationLabelPositions(
              Math.PI / 6.0
          )
      );
      return chart;
  }
  
  /**
   * Creates a dataset - uses given values.
   *
   * @return a dataset.
   */
  private static CategoryDataset createDataset(float [] ar) {

      // create the dataset...
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();

      for (int i = 0; i < ar.length; i++) {
        dataset.addValue(ar[i], "", Integer.toString(i));
      }
      return dataset;
  }

  /**
   * Creates a dataset - uses given values.
   *
   * @return a dataset.
   */
  private static CategoryDataset createDataset(int [] ar) {

      // create the dataset...
      DefaultCategoryDataset dataset = new DefaultCategoryDataset();

      for (int i = 0; i < ar.length; i++) {
        dataset.addValue(ar[i], "", Integer.toString(i));
      }
      return dataset;
  }

  /**
   * Creat an empty chart if no MBean is selectedi
   * 
   * @param request the request to use
   * @param response the response places the generated info
   *
   * @throws IOException if cannot write output
   */
  private static void createEmptyChart(RenderRequest request, 
                                           RenderResponse response)
    throws IOException {
    PrintWriter writer = response.getWriter();
    PortletSession session = request.getPortletSession();
    // create our empty dataset
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();

    String title = "No MBeans has been selected";
    JFreeChart chart =
      ChartFactory.createBarChart3D(title, "X", "Y", dataset,
                                    PlotOrientation.VERTICAL, true,false,false);
    // display our chart
    String filename = saveChartAsJPEG(chart, 400, 100, null, session);
    writer.write("<h1>No Chart Found</h1><br />");
    String chartServlet = request.getContextPath() + "/servlet/DisplayChart";
    writer.write("<img src='" +  chartServlet + "?filename=" + filename + 
                 "' alt='Empty Chart' />");
  }

  /**
   * Create the temporary directory used to hold chart files...
   */
  static void createTempDir() {
    String tempDirName = System.getProperty("java.io.tmpdir");
    if (null == tempDirName) {
      throw new RuntimeException("Temporary directory "
                                 + "system property (java.io.tmpdir) "
                                 + "is null"
                                 );
    }
    File tempDir = new File(tempDirName);
    if (!tempDir.exists()) {
      tempDir.mkdirs();
    }
  }

  /**
   * Register the chart file with the session's chart deleter.
   */
   static void registerChartForDeletion(File tempFile,
                                                 PortletSession session) {

    // Add the file to the session if there is one
    if (null != session) {
      ChartDeleter chartDeleter = (ChartDeleter) session.
        getAttribute("JFreeChart_Deleter",
                     PortletSession.APPLICATION_SCOPE);

      if (null == chartDeleter) {
        chartDeleter = new ChartDeleter();
        session.setAttribute("JFreeChart_Deleter",
                             chartDeleter, PortletSession.APPLICATION_SCOPE);
      }
      chartDeleter.addChart(tempFile.getName());
      System.out.println(tempFile.getName());
    } else {
      System.out.println("Session is null - chart will not be deleted");
    }
  }

  /**
   * Write a JPEG image for the specified chart to a temporary file.
   *
   * @param chart  the chart (<code>null</code> not permitted).
   * @param width  the image width.
   * @param height  the image height.
   * @param session  the portlet session.
   * @param info  carries back info on the chart.
   *
   * @return File name of rendered image
   */
  static String saveChartAsJPEG(JFreeChart chart,
                                       int width, int height,
                                       ChartRenderingInfo info,
                                       PortletSession session)
      throws IOException {

    if (chart == null) {
      throw new IllegalArgumentException("Null 'chart' argument.");
    }

    // Create temp dir if necessary ..
    createTempDir();

    // Create a temporary file to write the chart into.
    File tempFile = File.createTempFile(TEMP_FILE_PREFIX,
                                        ".jpg", new File(System.
                                                       getProperty("java.io.tmpdir")));
    ChartUtilities.saveChartAsJPEG(tempFile, chart, width, height, info);
    registerChartForDeletion(tempFile, session);
    return tempFile.getName();
  }


}
