<p>No JSP is registered for this mode.</p>
