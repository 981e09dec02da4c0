# Stand-in server helper: lists the app bean fields (beans.txt) that the server shapes its replies by.
# Run from the repo root: python3 stubs/server/beans.py $(find src/main/java/com/selrovia/hospital -name "*.java" | sort) > stubs/server/src/main/resources/beans.txt
import re,sys,os
# generate bean field specs: "Outer.Inner f:t ..." per class
TYP={'String':'s','int':'i','Integer':'i','short':'i','long':'l','Long':'l','float':'f','Float':'f','double':'f','Double':'f','boolean':'b','Boolean':'b','Date':'d','java.util.Date':'d'}
def split_top(d):
    # split at the commas outside <> () [] {}
    parts=['']; depth=0
    for ch in d:
        depth+=(ch in '<([{')-(ch in '>)]}')
        if ch==',' and depth==0: parts.append('')
        else: parts[-1]+=ch
    return parts
out=[]; beans={}; supers={}
for path in sys.argv[1:]:
    src=open(path,encoding='utf-8').read()
    src=re.sub(r'/\*.*?\*/','',src,flags=re.S); src=re.sub(r'//[^\n]*','',src)
    outer=os.path.basename(path)[:-5]
    # walk braces to know class nesting; only collect fields at class-body depth
    stack=[]; depth=0; i=0; buf=''
    tokens=re.split(r'([{};])',src)
    cur=[]  # stack of (name, depth)
    fields={}
    pending=''
    for t in tokens:
        if t=='{':
            m=re.search(r'\b(class|enum|interface)\s+(\w+)',pending)
            depth+=1
            if m and not re.search(r'\)\s*$',pending.strip()) :
                cur.append((m.group(2),depth)); fields[m.group(2)]=[]
                ext=re.search(r'\bextends\s+([\w.]+)',pending)
                if ext: supers[m.group(2)]=ext.group(1).split('.')[-1]
            pending=''
        elif t=='}':
            if cur and cur[-1][1]==depth: cur.pop()
            depth-=1; pending=''
        elif t==';':
            if cur and cur[-1][1]==depth:
                d=pending.strip()
                if '(' not in d.split('=')[0] and not re.search(r'\bstatic\b',d) or re.search(r'\bstatic\b',d) and False:
                    # one declaration may name several fields: "String a = "0", b, c = "";"
                    parts=split_top(re.sub(r'"(?:\\.|[^"\\])*"|\'(?:\\.|[^\'\\])*\'','""',d))
                    d=parts[0].split('=')[0].strip()
                    d=re.sub(r'@\w+(\([^)]*\))?','',d)
                    d=re.sub(r'\b(public|private|protected|final|transient|volatile)\b','',d).strip()
                    m=re.match(r'([\w.<>, \[\]]+?)\s+(\w+)$',d)
                    if m:
                        ty=m.group(1).replace(' ',''); nm=m.group(2)
                        if ty in TYP: code=TYP[ty]
                        else:
                            lm=re.match(r'(?:List|ArrayList)<([\w.]+)>$',ty)
                            if lm:
                                it=lm.group(1).split('.')[-1]
                                code='a'+TYP[it] if it in TYP else 'a:'+it
                            elif re.match(r'^[\w.]+$',ty): code='o:'+ty.split('.')[-1]
                            else: code=None
                        for nm in [nm]+[x.split('=')[0].strip() for x in parts[1:]]:
                            if code and re.match(r'\w+$',nm): fields[cur[-1][0]].append(nm+'='+code)
            pending=''
        else: pending+=t
    beanfile=('/bean/' in path or '/model/' in path)
    for c,f in fields.items():
        if c==outer and not beanfile: continue
        out.append((outer+'.'+c if c!=outer else c,c,f))
        if beanfile and c==outer: beans[c]=f
# a bean class also has the fields of the bean class it extends
for key,c,f in out:
    p=supers.get(c)
    while p in beans and p!=c:
        f+=[x for x in beans[p] if x not in f]; p=supers.get(p)
print('\n'.join(key+' '+' '.join(f) for key,c,f in out if f))
