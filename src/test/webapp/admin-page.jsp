<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/wfr-tags" prefix="wfr" %><wfr:adminController/><% application.setAttribute("adminPageRan", "yes"); %>[admin content]
