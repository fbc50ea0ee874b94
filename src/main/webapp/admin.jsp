<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/wfr-tags" prefix="wfr" %><%--
  Admin page: the admin controller tag opens the admin interface of the session
  (HTMLAdminInterface) and checks that an administrator is logged on.
--%><wfr:adminController/>
