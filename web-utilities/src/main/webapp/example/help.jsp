<p>This page shows MBeans of this server through the jmxext tags. Edit mode changes which pages it shows.</p>
