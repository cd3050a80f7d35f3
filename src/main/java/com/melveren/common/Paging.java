/*
 * Renders an HTML pagination bar in which each link's url has its first '$' replaced by a page
 * number; when there are fewer than two pages, it returns an empty string.
 */
package com.melveren.common;

public class Paging {

	public static String getPagingString(int count,int pageSize,int cpage,String url){
		// The requested page is clamped to the last page, so an out-of-range cpage still marks a
		// real current page.
		int countPage=(int)Math.ceil(count/(double)pageSize);
		int page=Math.min(cpage, countPage);
		if(countPage>1){
			StringBuffer sb=new StringBuffer("<div class=\"pagination\">");
			if(page>1)
					sb.append("<a href=\""+url.replaceFirst("[$]",""+(page-1))+"\" class=\"prev_page\" rel=\"prev\">« 上一页</a>");
			else{
				sb.append("<span class=\"disabled prev_page\">« 上一页</span> ");
			}
			if(countPage<=11){//小于11页，显示所有页码
				for(int i=1;i<=countPage;i++){
					sb.append(getlink(url, page, i));
				}
			}else{//大于11页处理
				sb.append(getlink(url, page, 1));
				sb.append(getlink(url, page, 2));

				
				if(page>6){
					sb.append("<span class=\"gap\">…</span>");
				}
				// A window of about seven pages sits between the first two and the last two links;
				// e.g. with 20 pages, page 10 shows 1, 2, …, 7 to 13, …, 19, 20, and page 18
				// shifts the window back to 13 to 18.
				int start=page-3;
				start=Math.max(3, start);
				int end=start+7;
				end=Math.min(end, countPage-1);
				if(end==countPage-1){
					start=end-6;
				}
				for(int i=start;i<end;i++){
					sb.append(getlink(url, page, i));
				}
				if(end<countPage-1){
					sb.append("<span class=\"gap\">…</span>");
				}
				sb.append(getlink(url, page, countPage-1));
				sb.append(getlink(url, page, countPage));
			}
			if(cpage<countPage){
				sb.append("<a href=\""+url.replaceFirst("[$]",""+(page+1))+"\" class=\"next_page\" rel=\"next\">下一页 »</a>");
			}else{
				sb.append("<span class=\"disabled next_page\">下一页 »</span> ");				
			}
			sb.append("</div>");
			return sb.toString();
		}else{
			return "";
		}

	}
	/**
	 * The current page is rendered as a plain span; every other page becomes a link.
	 */
	private static String getlink(String url,int page,int i){
		if(page==i){
			return "<span class=\"current\">"+i+"</span>";
		}else
			return "<a	href=\""+url.replaceFirst("[$]",""+i)+"\">"+i+"</a>";
	}
}
